package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogCancelListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogCancelListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; cancelling needs no action beyond closing the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
