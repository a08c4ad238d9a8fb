/*
 * Broadcast receiver tied to SettingsEdit. It only writes a debug log line for each broadcast it
 * gets and changes no state.
 */
package info.bralenor.files.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.bralenor.files.utils.Logger;

class SettingsReceiver extends BroadcastReceiver {
    final SettingsEdit edit;

    SettingsReceiver(SettingsEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("SettingsEdit", "onReceive");
    }
}
