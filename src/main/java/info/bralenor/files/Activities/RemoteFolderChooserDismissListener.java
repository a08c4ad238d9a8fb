/*
 * Button handler for a RemoteFolderChooser dialog; it does nothing, so pressing the button only
 * closes the dialog.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteFolderChooserDismissListener implements DialogInterface.OnClickListener {
    final RemoteFolderChooser chooser;

    RemoteFolderChooserDismissListener(RemoteFolderChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
