/*
 * Moves the owner's progress bar to each posted value; it is created without a Looper, so it runs
 * on the thread that built it.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

/**
 * arg1 carries the progress of the current entry only; uploadNext resets the bar to zero for each
 * entry.
 */
class FolderUploadProgressHandler extends Handler {

	final FolderUploadCommand owner;

	FolderUploadProgressHandler(FolderUploadCommand folderUploadCommand) {
		this.owner = folderUploadCommand;
	}

	@Override
	public void handleMessage(Message msg) {
		int progress = msg.arg1;

		owner.progressDialog.setProgress(progress);
	}
}
