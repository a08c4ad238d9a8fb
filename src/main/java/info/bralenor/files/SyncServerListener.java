/*
 * Handles the sync action on a server row. It makes the account current in the model and clears
 * the cached auth scheme. It then replaces the activity's davClient with the one from
 * DavClient.reset(), configures it for that account and starts SyncViewActivity.
 */
package info.bralenor.files;

import android.content.Intent;
import android.os.Build;

import info.bralenor.files.Activities.SyncViewActivity;
import info.bralenor.files.adapters.ServerSyncListener;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

class SyncServerListener implements ServerSyncListener {
	final ServerListUpdater parent;
	
	SyncServerListener(ServerListUpdater parent) {
		this.parent = parent;
	}

	public void onServerSync(WebDavAccount account) {
		this.parent.loader.activity.model.setCurrentServer(account);
		AppModel.getInstance().setAuthScheme(null);
		Intent intent = new Intent(this.parent.loader.activity, SyncViewActivity.class);
		// The client is configured before startActivity, with the same steps a tap on the row
		// uses: user agent, effective URI, credentials and the model's auto-logout timeout.
		this.parent.loader.activity.davClient = DavClient.reset();
		this.parent.loader.activity.davClient.setUserAgent(
				this.parent.loader.activity.getString(R.string.version),
				Build.MODEL);
		this.parent.loader.activity.davClient.setBaseUrl(account
				.getEffectiveUri());
		this.parent.loader.activity.davClient.setCredentials(
				account.getUsername(), account.getPassword());
		this.parent.loader.activity.davClient
				.setIdleTimeoutMinutes(this.parent.loader.activity.model
						.getAutoLogoutTimeout());
		// Both branches set the mode explicitly, so it always follows this account's dir-tree
		// fallback flag and not whatever state the client had before.
		if (account.getDirTreeFallback())
			this.parent.loader.activity.davClient.setDirectoryTreeMode(true);
		else {
			this.parent.loader.activity.davClient.setDirectoryTreeMode(false);
		}
		this.parent.loader.activity.startActivity(intent);
	}
}
