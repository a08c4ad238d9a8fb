/*
 * Cancels the owning MultiUploadCommand's current upload task, interrupting it if it is running,
 * and dismisses that command's progress dialog. Both fields are read from the owner at click time,
 * so the task current at that moment is the one stopped.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

/**
 * Stops the running upload task and closes the dialog. Entries still waiting in the queue are not
 * cleared.
 */
class MultiUploadCancelListener implements DialogInterface.OnClickListener {
	final MultiUploadCommand owner;

	MultiUploadCancelListener(MultiUploadCommand multiUploadCommand) {
		this.owner = multiUploadCommand;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // With no task the click does nothing, so the progress dialog is not dismissed here.
        if (owner.uploadFileTask != null) {
            owner.uploadFileTask.cancel(true);
            owner.progressDialog.dismiss();
        }
    }
}
