package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserConfirmListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserConfirmListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * The click handler has an empty body, so pressing this button runs no code.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
