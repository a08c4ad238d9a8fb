package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogIgnoreListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogIgnoreListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; ignoring changes no browser state.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
