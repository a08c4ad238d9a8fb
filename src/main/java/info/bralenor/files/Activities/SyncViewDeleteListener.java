/*
 * Confirm handler bound to one Sync: deletes its record from the activity's store by record id,
 * then reloads the list so the entry disappears.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.models.Sync;

class SyncViewDeleteListener implements DialogInterface.OnClickListener {
	final SyncViewActivity activity;
	final Sync sync;

	SyncViewDeleteListener(SyncViewActivity activity, Sync sync) {
		this.activity = activity;
		this.sync = sync;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.syncStore.deleteSync(sync.getRecordId());
		activity.loadSyncs();
	}
}
