/*
 * Button handler that runs the page's onPrevPage() script function in the generic viewer's
 * WebView; the page script does the paging itself.
 */
package info.bralenor.files.Activities;

import android.view.View;

class GenericPrevPageListener implements View.OnClickListener {
    final GenericViewActivity activity;

    GenericPrevPageListener(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.webView.loadUrl("javascript:onPrevPage();");
    }

}
