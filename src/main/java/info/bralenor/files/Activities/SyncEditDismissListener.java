/*
 * Empty button handler for a SyncEditActivity dialog; the button only closes the dialog and the
 * sync is left unchanged.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SyncEditDismissListener implements DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    SyncEditDismissListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
