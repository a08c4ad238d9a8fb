/*
 * Runs on the UI thread with the list read by ServerListLoader. It builds a fresh
 * ServerListAdapter, shows or hides the sync and Wol buttons from the model, attaches their
 * listeners and installs the adapter on the activity. When the list is empty it opens the server
 * editor once.
 */
package info.bralenor.files;

import android.content.Intent;

import info.bralenor.files.Activities.ServerEdit;
import info.bralenor.files.adapters.ServerListAdapter;

import java.util.ArrayList;

class ServerListUpdater implements Runnable {
	final ServerListLoader loader;
	final ArrayList servers;
	
	ServerListUpdater(ServerListLoader loader, ArrayList servers) {
		this.loader = loader;
		this.servers = servers;
	}

	public void run() {
		ServerListAdapter adapter = new ServerListAdapter(
				this.loader.owner, R.layout.server_row, this.servers);
		if (adapter != null) {
			adapter.setSyncVisible(this.loader.activity.model.isSyncEnabled());
			adapter.setWolVisible(this.loader.activity.model.isWolEnabled());
			adapter.syncListener = new SyncServerListener(this);
			adapter.wolListener = new WolServerListener(this);
			adapter.setSelectionMode(false);
			this.loader.activity.setAdapter(adapter);
		}

		// firstRunShown limits the prompt to once per activity instance, even though the list
		// reloads repeatedly. Its request code 0 matches REQUEST_ADD_SERVER, and the result
		// reloads the list through onActivityResult.
		if ((this.servers.size() == 0) && (!this.loader.activity.firstRunShown)) {
			this.loader.activity.firstRunShown = true;
			Intent i = new Intent(this.loader.activity, ServerEdit.class);
			this.loader.activity.startActivityForResult(i, 0);
		}
	}
}
