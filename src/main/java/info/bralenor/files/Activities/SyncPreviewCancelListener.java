package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Cancel only closes the dialog; the sync is not started.
 */
class SyncPreviewCancelListener implements DialogInterface.OnClickListener {
	final SyncPreviewActivity activity;

	SyncPreviewCancelListener(SyncPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing
	}
}
