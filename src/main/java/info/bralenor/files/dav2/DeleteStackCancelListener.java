/*
 * Handles the Cancel button of the stack-delete dialog. When a delete task is running, it cancels
 * that task and dismisses the dialog if the dialog is showing and the owning activity is alive;
 * with no task, the click does nothing.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

class DeleteStackCancelListener implements DialogInterface.OnClickListener {
    final DeleteStackCommand owner;

    DeleteStackCancelListener(DeleteStackCommand ref) {
        owner=ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {

        if (owner.task!=null) {

            /* The task is performing the operation. Tell it to cancel. */

            owner.task.cancel(true);

            if (owner.progressDialog != null
                    && owner.progressDialog.isShowing()
                    && owner.activity != null
                    && !owner.activity.isFinishing()) {
                owner.progressDialog.dismiss();
            }
        }
    }
};
