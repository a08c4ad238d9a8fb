/*
 * Dialog button bound to one RemoteBrowser and one string fixed when the dialog is built. The
 * value goes to the browser's shared app model, so it outlives this listener, and it is stored
 * before the directory reload.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserTrustListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final String path;

    RemoteBrowserTrustListener(RemoteBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stores the given path as the SSL thumbprint, then refreshes the browser.
        this.browser.appModel.setSslThumbprint(this.path);
        this.browser.loadDirectory();
    }
}
