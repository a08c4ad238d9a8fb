/*
 * Dialog handler that returns to the WebDAVNav screen; with CLEAR_TOP, a WebDAVNav already in the
 * task is brought back and the activities above it are finished.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.WebDAVNav;

class SyncViewOpenWebDavListener implements DialogInterface.OnClickListener {
	final SyncViewActivity activity;

	SyncViewOpenWebDavListener(SyncViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(activity, WebDAVNav.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
