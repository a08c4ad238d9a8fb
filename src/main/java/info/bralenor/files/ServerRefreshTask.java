/*
 * Runs once licensing succeeds. It marks the activity licensed and clears the progress UI. If Play
 * Services checks out, it refreshes the menu and either connects to a pending server or reloads
 * the list. It then broadcasts SERVER_ON_CHANGED and requests storage permission.
 */
package info.bralenor.files;

import android.content.Intent;

import info.bralenor.files.models.WebDavAccount;

class ServerRefreshTask implements Runnable {
	final WebDAVNav nav;

	ServerRefreshTask(WebDAVNav nav) {
		this.nav = nav;
	}

	@Override
	public void run() {
		// Set before the Play Services check, so the activity counts as licensed even when the
		// rest is skipped.
		nav.licensed = true;
		if(nav.progressDialog != null)
		{
			nav.progressDialog.dismiss();
		}
		nav.setProgressBarIndeterminateVisibility(false);
		if (nav.checkPlayServices()) {
			nav.supportInvalidateOptionsMenu();
			if (nav.pendingServerUuid != null && WebDAVNavApp.isUnlocked()) {
				for (WebDavAccount item : nav.model.getServers()) {
					if (item.getUuid().compareTo(nav.pendingServerUuid) == 0) {
						nav.pendingServerUuid = null;
						nav.connectToServer( item );
						break;
					}
				}
				// Cleared even without a match so a stale uuid is not reused.
				nav.pendingServerUuid = null;
			} else {
				nav.reloadServers();
			}
			Intent intent = new Intent();
			intent.setAction(BroadcastActions.ACTION_SERVER_ON_CHANGED);
			// The change broadcast follows the connect or reload, so receivers see the updated
			// server state.
			nav.sendBroadcast(intent);
			WebDAVNav.requestStoragePermission(nav);
		}
	}
}
