package info.bralenor.files.Activities;

import android.content.Intent;
import android.preference.Preference;

class SyncRemoteFolderClickListener implements Preference.OnPreferenceClickListener {
    final SyncEditActivity activity;

    SyncRemoteFolderClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String name = this.activity.serverAccount.getCommonName();
        // The account name is both the current and the root folder name, and the chooser starts at
        // the sync's remote URI. Request code 2 identifies the result.
        Intent intent = new Intent(this.activity, RemoteFolderChooser.class);
        intent.putExtra("currentFolderName", name);
        intent.putExtra("rootURI", this.activity.sync.getRemoteUri());
        intent.putExtra("rootFolderName", name);
        intent.putExtra("tag", 1);
        this.activity.startActivityForResult(intent, 2);
        return false;
    }
}
