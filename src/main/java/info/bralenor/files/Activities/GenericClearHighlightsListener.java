/*
 * Dialog button handler for the generic viewer that calls the page's webview_RemoveAllHighlights()
 * script function, then cancels the dialog, which also runs any cancel listener it has.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class GenericClearHighlightsListener implements DialogInterface.OnClickListener {
    final GenericViewActivity activity;

    GenericClearHighlightsListener(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.webView.loadUrl("javascript:webview_RemoveAllHighlights()");
        dialog.cancel();
    }
}
