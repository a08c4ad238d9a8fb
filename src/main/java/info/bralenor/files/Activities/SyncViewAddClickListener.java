/*
 * Click handler that starts SyncEditActivity with no extras under REQUEST_CODE_EDIT, so its result
 * returns to SyncViewActivity's onActivityResult with that code.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.view.View;

class SyncViewAddClickListener implements View.OnClickListener {
	final SyncViewActivity activity;

	SyncViewAddClickListener(SyncViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SyncEditActivity.class);
		activity.startActivityForResult(intent, SyncViewActivity.REQUEST_CODE_EDIT);
	}
}
