package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Handler for OK on the sync error dialog. It does nothing; the button closes the dialog.
 */
class SyncErrorOkListener implements DialogInterface.OnClickListener {
	final SyncEditActivity activity;

	SyncErrorOkListener(SyncEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing for now.
	}
}
