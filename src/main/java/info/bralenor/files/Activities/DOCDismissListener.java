/*
 * Button handler that DOCViewActivity uses for the error OK and the confirm Cancel. An AlertDialog
 * closes after a button click without help, so nothing else is needed.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class DOCDismissListener implements DialogInterface.OnClickListener {
    final DOCViewActivity activity;

    DOCDismissListener(DOCViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The click handler has an empty body, so pressing this button runs no code.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
