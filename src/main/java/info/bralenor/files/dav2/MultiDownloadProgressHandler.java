/*
 * Updates the owner's progress dialog from download Messages for the item being fetched, switching
 * the bar between indeterminate and determinate as each message asks. It is created without a
 * Looper, so it runs on the thread that built it.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

import info.bralenor.files.R;

/**
 * arg1 is a percentage, or -1 when the total is unknown. obj is the name to show, and arg2 is the
 * size received so far when arg1 is -1.
 */
class MultiDownloadProgressHandler extends Handler {

	final MultiDownloadCommand owner;

	MultiDownloadProgressHandler(MultiDownloadCommand multiDownloadCommand) {
		owner = multiDownloadCommand;
	}

	@Override
	public void handleMessage(Message msg) {
		int progress = msg.arg1;
		// Cast to String, so a non-String obj throws ClassCastException.
		String currentPath = (String) msg.obj;

		/* a progress of -1 switches to indeterminate mode and shows the received size in kB */
		if (progress == -1) {
			// The mode is switched only on a change, so repeated -1 messages do not reset the bar.
			if (!owner.progressDialog.isIndeterminate()) {
				owner.progressDialog.setIndeterminate(true);
			}
            int bytes = msg.arg2;
            // arg2 is shown as given with a kB suffix; no conversion happens here.
            owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_downloading) + "\n" + currentPath + "\n" + bytes + " kB");
        }
        else {
            // A real percentage switches back to the determinate bar, so one download can move
            // between both modes.
            if (owner.progressDialog.isIndeterminate()) {
                owner.progressDialog.setIndeterminate(false);
            }
            owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_downloading) + "\n" + currentPath);
			// Progress is applied against the dialog's max, which this handler never sets.
			owner.progressDialog.setProgress(progress);
		}
	}
}
