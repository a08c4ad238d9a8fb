/*
 * Reads the server list from the model on a background thread, then posts a ServerListUpdater
 * carrying it to the activity's UI handler.
 */
package info.bralenor.files;

import java.util.ArrayList;

class ServerListLoader implements Runnable {
	final WebDAVNav owner;
	final WebDAVNav activity;

	ServerListLoader(WebDAVNav activity, WebDAVNav owner) {
		this.activity = activity;
		this.owner = owner;
	}

	public void run() {
		ArrayList list = this.activity.model.getServers();
		this.activity.uiHandler.post(new ServerListUpdater(this, list));
	}
}
