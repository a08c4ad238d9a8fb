package info.bralenor.files;

import android.content.DialogInterface;

/**
 * Empty body: a click here changes nothing in nav.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final WebDAVNav nav;

	CancelDialogListener(WebDAVNav nav) {
		this.nav = nav;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
