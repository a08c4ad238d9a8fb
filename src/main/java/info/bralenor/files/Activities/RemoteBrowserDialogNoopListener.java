package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogNoopListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogNoopListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; the button only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
