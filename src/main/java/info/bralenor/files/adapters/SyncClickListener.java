/*
 * Receives the Sync whose row button was tapped in SyncListAdapter.
 */
package info.bralenor.files.adapters;

import info.bralenor.files.models.Sync;

public interface SyncClickListener {

    public void onSyncClick(Sync sync);

}
