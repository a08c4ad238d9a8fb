package info.bralenor.files.Activities;

import android.content.Intent;
import android.preference.Preference;

import info.bralenor.files.utils.StringUtil;

class SyncRemoteFolderClickListener implements Preference.OnPreferenceClickListener {
    final SyncEditActivity activity;

    SyncRemoteFolderClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String name = this.activity.serverAccount.getCommonName();
        // The account name is both the current and the root folder name, and the chooser starts at
        // the sync's folder, as the full URL the sync run resolves. Request code 2 identifies the result.
        Intent intent = new Intent(this.activity, RemoteFolderChooser.class);
        intent.putExtra("currentFolderName", name);
        intent.putExtra("rootURI", StringUtil.ensureTrailingSlash(this.activity.sync.getServerUrl()));
        intent.putExtra("rootFolderName", name);
        intent.putExtra("tag", 1);
        this.activity.startActivityForResult(intent, SyncEditActivity.REQUEST_REMOTE_FOLDER_CODE);
        return false;
    }
}
