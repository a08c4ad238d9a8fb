/*
 * Dialog button handler that closes the RemoteBrowser activity by calling finish on it, whichever
 * button it is attached to.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserFinishListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserFinishListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.finish();
    }
}
