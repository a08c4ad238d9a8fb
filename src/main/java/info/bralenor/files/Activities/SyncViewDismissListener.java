/*
 * Cancel handler that does nothing; the AlertDialog dismisses itself after the press, so the
 * dialog just closes.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SyncViewDismissListener implements DialogInterface.OnClickListener {
	final SyncViewActivity activity;

	SyncViewDismissListener(SyncViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing
	}
}
