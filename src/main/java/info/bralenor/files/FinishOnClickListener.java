/*
 * The OK handler for ErrorDialogTask's alert; pressing it finishes the activity that owns the
 * task.
 */
package info.bralenor.files;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask owner;

    FinishOnClickListener(ErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.nav.finish();
    }
}
