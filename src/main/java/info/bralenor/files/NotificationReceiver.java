/*
 * Receives app broadcasts for the activity. A swipe broadcast is posted to the activity's
 * uiHandler as a SwipeDispatchTask. A PIN-success broadcast connects to the server whose uuid is
 * stored in pendingServerUuid, if one is set and the app is unlocked.
 */
package info.bralenor.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.bralenor.files.models.WebDavAccount;

class NotificationReceiver extends BroadcastReceiver {
	final WebDAVNav nav;

	NotificationReceiver(WebDAVNav nav) {
		this.nav = nav;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if( intent.getAction().compareTo(BroadcastActions.ACTION_NOTIFY_SWIPE_DETECTED ) == 0 )
			nav.uiHandler.post( new SwipeDispatchTask(this, intent) );
		else if( intent.getAction().compareTo(BroadcastActions.ACTION_NOTIFY_PIN_SUCCEED ) == 0)
		{
			if(nav.pendingServerUuid != null && WebDAVNavApp.isUnlocked())
			{
				for (WebDavAccount item : nav.model.getServers()) {
					// The uuid is cleared before connectToServer, so a pending connect is
					// attempted at most once.
					if (item.getUuid().compareTo(nav.pendingServerUuid) == 0) {
						nav.pendingServerUuid = null;
						nav.connectToServer( item );
						break;
					}
				}
				// Cleared even when no server matched, so a uuid for a deleted account is dropped
				// rather than retried.
				nav.pendingServerUuid = null;
			}
		}
	}
}
