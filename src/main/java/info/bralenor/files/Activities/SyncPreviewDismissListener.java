/*
 * Does nothing on click; the AlertDialog closes itself after a button press, so this button only
 * dismisses it.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SyncPreviewDismissListener implements DialogInterface.OnClickListener {
	final SyncPreviewActivity activity;

	SyncPreviewDismissListener(SyncPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
