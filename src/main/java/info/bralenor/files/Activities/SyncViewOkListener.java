/*
 * Dialog button handler that returns RESULT_OK to SyncViewActivity's caller and then finishes it;
 * the result is set first because it is delivered on finish.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.content.DialogInterface;

class SyncViewOkListener implements DialogInterface.OnClickListener {
	final SyncViewActivity activity;

	SyncViewOkListener(SyncViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
