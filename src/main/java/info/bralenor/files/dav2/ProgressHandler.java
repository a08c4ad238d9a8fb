/*
 * Sets the holder's progress dialog to the percentage carried in each message's arg1.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final ProgressHolder holder;

	ProgressHandler(ProgressHolder holder){
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		int p = msg.arg1;
		this.holder.progressDialog.setProgress(p);

	}
}
