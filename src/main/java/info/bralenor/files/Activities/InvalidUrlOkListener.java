/*
 * Click handler for the invalid-URL dialog's OK button; it has no body, so the dialog simply
 * closes.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class InvalidUrlOkListener implements DialogInterface.OnClickListener {
    final InvalidUrlDialogRunnable owner;

    InvalidUrlOkListener(InvalidUrlDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
