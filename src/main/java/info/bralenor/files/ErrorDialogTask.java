/*
 * Reports a fatal error to the user, then closes the activity. It stops the progress indicators,
 * shows an alert with the given message, and hands the OK button to FinishOnClickListener, which
 * finishes the activity.
 */
package info.bralenor.files;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class ErrorDialogTask implements Runnable {
	final WebDAVNav nav;
	final String message;

	ErrorDialogTask(WebDAVNav nav, String message) {
		this.nav = nav;
		this.message = message;
	}

	@Override
	public void run() {
		// Progress UI is cleared first so no spinner or dialog stays up behind the alert.
		nav.setProgressBarIndeterminateVisibility(false);
		if(nav.progressDialog != null)
		{
			nav.progressDialog.dismiss();
		}
		AlertDialog sDialog = new AlertDialog.Builder( nav, R.style.AlertDialogStyle).create();
		sDialog.setTitle( nav.getString( R.string.title_error ) );
		// A null or empty message falls back to the generic error string.
		if ( message != null && message.length() > 0)
			sDialog.setMessage( message );
		else
			sDialog.setMessage( nav.getString( R.string.msg_401_app_error ) );
		sDialog.setIcon( android.R.drawable.ic_dialog_alert );
		sDialog.setButton( DialogInterface.BUTTON_POSITIVE,
				nav.getString( R.string.button_ok ),
				new FinishOnClickListener(this)
		);
		sDialog.show();
	}
}
