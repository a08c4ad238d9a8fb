/*
 * Cancel button handler for the uncompress dialog: once the owner holds a task, it calls
 * cancel(false) on that task and dismisses the owner's dialog; before that, clicks do nothing.
 */
package info.bralenor.files.commands.progress;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final UncompressCommandHandler owner;

    CancelClickListener(UncompressCommandHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.task != null) {
            this.owner.task.cancel(false);
            this.owner.dialog.dismiss();
        }
    }
}
