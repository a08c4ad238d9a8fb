package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogNeutralListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogNeutralListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; the neutral button changes no browser state.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
