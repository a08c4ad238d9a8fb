/*
 * Dialog button handler that leaves the sync editor and starts the WebDAVNav activity.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.WebDAVNav;

class WebDavNavClickListener implements DialogInterface.OnClickListener {
    final SyncEditActivity activity;

    WebDavNavClickListener(SyncEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, WebDAVNav.class);
        // CLEAR_TOP finishes any activities above an existing WebDAVNav in the task rather than
        // stacking a new copy on top; NEW_TASK is set as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }
}
