/*
 * Dialog button handler that reports RESULT_OK for SyncEditActivity and then finishes it; the
 * result is set first so it reaches the caller.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.content.DialogInterface;

class NoChangesOkListener implements DialogInterface.OnClickListener {
	final SyncEditActivity activity;

	NoChangesOkListener(SyncEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
