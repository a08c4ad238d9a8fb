/*
 * Receives the current page and page count from page script, stores both on the activity, and
 * posts a PageCounterUpdater to the handler, since bridge calls arrive off the UI thread that owns
 * the label.
 */
package info.bralenor.files.Activities;

import android.content.Context;

class PageCounter {
    final GenericViewActivity activity;
    Context context;

    PageCounter(GenericViewActivity genericViewActivity, Context c)
    {
        this.activity = genericViewActivity;
        this.context = c;
    }

    private void refreshLabel()
    {
        this.activity.handler.post(new PageCounterUpdater(this));
    }

    @android.webkit.JavascriptInterface
    public void setCurrentPage(int page)
    {
        this.activity.pageIndex = page;
        refreshLabel();
    }

    @android.webkit.JavascriptInterface
    public void setPageCount(int count)
    {
        this.activity.pageCount = count;
        refreshLabel();
    }
}
