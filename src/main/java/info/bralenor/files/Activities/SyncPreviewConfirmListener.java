/*
 * Confirm-button handler that points the activity's sync utility at the activity, as both context
 * and listener, before calling startSync, so the run reports back to it.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SyncPreviewConfirmListener implements DialogInterface.OnClickListener {
	final SyncPreviewActivity activity;

	SyncPreviewConfirmListener(SyncPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.syncUtil.setContext(activity);
		activity.syncUtil.setListener(activity);
		activity.syncUtil.startSync();
	}
}
