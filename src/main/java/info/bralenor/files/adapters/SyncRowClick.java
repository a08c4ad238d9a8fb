/*
 * Click handler for a sync row's button: it turns the position tag into the adapter's Sync and
 * forwards it to syncListener if one is set.
 */
package info.bralenor.files.adapters;

import android.view.View;

import info.bralenor.files.models.Sync;

class SyncRowClick implements View.OnClickListener {

    final SyncListAdapter    adapter;

    SyncRowClick(SyncListAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        Sync sync = (Sync) adapter.getItem(pos);

        if (adapter.syncListener != null) {
            adapter.syncListener.onSyncClick(sync);
        }
    }

}
