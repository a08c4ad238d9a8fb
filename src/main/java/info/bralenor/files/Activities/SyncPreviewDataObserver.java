/*
 * Watches the preview list's data and switches the adapter out of selection mode on every change,
 * so any refresh of the list ends selection mode.
 */
package info.bralenor.files.Activities;

import android.database.DataSetObserver;

import info.bralenor.files.adapters.SyncItemAdapter;

class SyncPreviewDataObserver extends DataSetObserver {
	final SyncPreviewActivity activity;
	final SyncItemAdapter adapter;

	SyncPreviewDataObserver(SyncPreviewActivity activity, SyncItemAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.setSelectionMode(false);
	}
}
