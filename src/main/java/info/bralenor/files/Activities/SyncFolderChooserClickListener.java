/*
 * Opens the local FileChooser in folder-choosing mode, starting at the sync's current local
 * folder. The result comes back to the activity under REQUEST_LOCAL_FOLDER_CODE.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.preference.Preference;

class SyncFolderChooserClickListener implements Preference.OnPreferenceClickListener {
    final SyncEditActivity activity;

    SyncFolderChooserClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.activity, FileChooser.class);
        intent.putExtra("currentDir", this.activity.sync.getLocalUri());
        intent.putExtra("tag", 0);
        intent.putExtra("folderChooser", true);
        this.activity.startActivityForResult(intent, SyncEditActivity.REQUEST_LOCAL_FOLDER_CODE);
        // Returning false does not claim the click, so the preference's own click handling still
        // runs.
        return false;
    }
}
