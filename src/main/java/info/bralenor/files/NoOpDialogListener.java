/*
 * Dialog click handler whose onClick does nothing, so a button press has no effect beyond the
 * dialog's own behaviour.
 */
package info.bralenor.files;

import android.content.DialogInterface;

class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {

		final WebDAVNav nav;
		
		NoOpDialogListener(WebDAVNav nav) {
			this.nav = nav;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			//Intentionally empty
		}
	}
