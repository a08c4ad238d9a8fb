package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Cancel only closes the dialog; nothing is deleted.
 */
class SyncViewCancelListener implements DialogInterface.OnClickListener {
	final SyncViewActivity activity;

	SyncViewCancelListener(SyncViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
