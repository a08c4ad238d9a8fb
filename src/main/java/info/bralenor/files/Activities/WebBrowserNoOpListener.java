/*
 * Empty click handler for a WebBrowser dialog button; clicking it runs no code of its own.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class WebBrowserNoOpListener implements DialogInterface.OnClickListener {
    final WebBrowser browser;

    WebBrowserNoOpListener(WebBrowser webBrowser) {
        this.browser = webBrowser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
