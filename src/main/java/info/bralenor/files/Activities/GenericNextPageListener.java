/*
 * Button handler that runs the page's onNextPage() script function in the generic viewer's
 * WebView; the page script does the paging itself.
 */
package info.bralenor.files.Activities;

import android.view.View;

class GenericNextPageListener implements View.OnClickListener {
    final GenericViewActivity activity;

    GenericNextPageListener(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.webView.loadUrl("javascript:onNextPage();");
    }
}
