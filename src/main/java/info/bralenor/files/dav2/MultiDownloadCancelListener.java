/*
 * Cancel button action for the multi-file download dialog, working through the owner's
 * package-visible downloadTask, cancelled flag and progressDialog.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

/**
 * Stops the running download and closes the dialog. It does nothing before the first task exists.
 */
class MultiDownloadCancelListener implements DialogInterface.OnClickListener {
    final MultiDownloadCommand owner;

    MultiDownloadCancelListener(MultiDownloadCommand multiDownloadCommand) {
        owner = multiDownloadCommand;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (owner.downloadTask != null) {
            // The flag is set before cancel, so callbacks from the cancelled task are ignored by
            // onStatus and onError.
            owner.cancelled = true;
            owner.downloadTask.cancel(true);
            // The dialog closes at once instead of waiting for the cancelled task to report back.
            owner.progressDialog.dismiss();
        }
    }
}
