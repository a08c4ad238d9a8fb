/*
 * Dialog button handler for the DOC viewer that calls the page's webview_RemoveAllHighlights()
 * script function and then cancels the dialog.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class DOCClearHighlightsListener implements DialogInterface.OnClickListener {
    final DOCViewActivity activity;


    DOCClearHighlightsListener(DOCViewActivity docViewActivity) {
        this.activity = docViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.webView.loadUrl("javascript:webview_RemoveAllHighlights()");
        dialog.cancel();
    }
}
