/*
 * Applies progress messages to MultiUploadCommand's dialog: arg1 becomes the bar position, and
 * obj, which must be a String, is shown under the uploading text, so each message replaces both.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

import info.bralenor.files.R;

class MultiUploadProgressHandler extends Handler {

	final MultiUploadCommand owner;

	MultiUploadProgressHandler(MultiUploadCommand multiUploadCommand) {
		owner = multiUploadCommand;
	}

	@Override
	public void handleMessage(Message msg) {
		int progress = msg.arg1;
		String currentPath = (String) msg.obj;

		owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_uploading) + "\n" + currentPath);
        owner.progressDialog.setProgress(progress);
	}
}
