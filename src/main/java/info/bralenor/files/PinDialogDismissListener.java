/*
 * Acts on the dismissal of the PIN lock dialog. It sets the app-wide pinUnlocked flag from the
 * dialog's result and releases the app's lockDialog reference. On failure it ends the process; on
 * success it broadcasts NOTIFY_PIN_SUCCEED, which NotificationReceiver uses to resume a pending
 * server connection.
 */
package info.bralenor.files;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.dialogs.PinDialog;

class PinDialogDismissListener implements DialogInterface.OnDismissListener {
    final WebDAVNavApp app;

    PinDialogDismissListener(WebDAVNavApp app) {
        this.app = app;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast assumes this listener is only attached to a PinDialog.
        PinDialog pin = ( PinDialog ) dialog;
        if ( pin.isUnlocked() ) {
            WebDAVNavApp.pinUnlocked = true;
        } else {
            WebDAVNavApp.pinUnlocked = false;
        }
        app.lockDialog = null;
        if ( !WebDAVNavApp.pinUnlocked ) {
            // Dismissing without unlocking ends the whole process rather than just the screen.
            System.exit( 0 );
        } else {
            Intent intent = new Intent();
            intent.setAction( BroadcastActions.ACTION_NOTIFY_PIN_SUCCEED );
            // Sending needs resumedContext to be set to a live context at this point.
            WebDAVNavApp.resumedContext.sendBroadcast( intent );
        }
    }
}
