package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserDialogDismissListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserDialogDismissListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; dismissing leaves browser state unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
