/*
 * Resets a sync on confirmation. It clears the last-sync time and both recorded local and remote
 * states, saves the sync through the AppModel singleton, then refreshes the screen's preferences.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.models.AppModel;

import java.util.HashMap;

class SyncResetListener implements DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    SyncResetListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.sync.setLastSync(null);
        // The states become empty maps, not null.
        this.activity.sync.setLocalState(new HashMap());
        this.activity.sync.setRemoteState(new HashMap());
        AppModel.getInstance().saveSync(this.activity.sync, true);
        // Refreshing after the save makes the preferences show the reset values.
        this.activity.refreshPreferences();
    }
}
