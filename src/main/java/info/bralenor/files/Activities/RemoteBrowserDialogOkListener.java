package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogOkListener implements DialogInterface.OnClickListener {

    final RemoteBrowser browser;

    RemoteBrowserDialogOkListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; the OK button only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
