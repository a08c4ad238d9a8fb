package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Button handler with no action of its own.
 */
class RemoteBrowserDialogCloseListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogCloseListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // only close dialog
    }
}
