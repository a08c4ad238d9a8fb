/*
 * Builds and shows an error alert on the ServerEdit screen saying the entered URL is invalid. The
 * alert's only button is OK, and its listener does nothing, so tapping it just closes the dialog.
 */
package info.bralenor.files.Activities;

import android.support.v7.app.AlertDialog;

import info.bralenor.files.R;

class InvalidUrlDialogRunnable implements Runnable {
    final ServerEdit edit;

    InvalidUrlDialogRunnable(ServerEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        // Styled with the app's AlertDialogStyle theme; the title, message and button text all
        // come from string resources.
        AlertDialog alertDialog = new AlertDialog.Builder(this.edit, R.style.AlertDialogStyle).create();
        alertDialog.setTitle(this.edit.getString(R.string.title_error));
        alertDialog.setMessage(this.edit.getString(R.string.msg_error_invalid_url));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.edit.getString(R.string.button_ok), new InvalidUrlOkListener(this));
        alertDialog.show();
    }
}
