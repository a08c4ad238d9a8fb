/*
 * Cancel button action for the folder upload dialog, using the owner's package-visible
 * uploadFileTask, progressDialog and activity.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

/**
 * Stops the running file upload and closes the dialog. While a folder is being created
 * uploadFileTask is null, so the button does nothing then.
 */
class FolderUploadCancelListener implements DialogInterface.OnClickListener {
	final FolderUploadCommand owner;

	FolderUploadCancelListener(FolderUploadCommand folderUploadCommand) {
		this.owner = folderUploadCommand;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (owner.uploadFileTask != null) {
            // cancel(true) also interrupts the running background thread; the dialog is closed
            // here rather than waiting for the task's cancelled callback.
            owner.uploadFileTask.cancel(true);

			// Dismissing after the activity has finished can throw, so the dismiss is skipped
			// then.
			if (owner.progressDialog != null && owner.progressDialog.isShowing() &&
					owner.activity != null && !owner.activity.isFinishing()) {
				owner.progressDialog.dismiss();
			}
        }
    }
}
