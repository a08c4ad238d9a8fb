/*
 * Cancels UploadResourceCommand's task, allowing interruption, and closes its progress dialog.
 * Both are read from the owner at click time, and when no task exists the click leaves the dialog
 * open.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

class UploadResourceCancelListener implements DialogInterface.OnClickListener {

	final UploadResourceCommand owner;

	UploadResourceCancelListener(UploadResourceCommand ref) {
        owner=ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        // This sets no cancelled flag, so any error the aborted task reports still reaches the
        // listener. The dismiss below skips the activity checks used elsewhere.
        if (owner.task!=null) {
            /*
             * Tell the task to cancel its operation.
             */
            owner.task.cancel(true);
            owner.progressDialog.dismiss();
        }
    }
};
