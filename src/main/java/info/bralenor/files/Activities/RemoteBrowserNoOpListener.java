/*
 * Button handler holding a RemoteBrowser for dialogs whose button needs no work; AlertDialog
 * dismisses itself after the click.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserNoOpListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserNoOpListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty handler; the button only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
