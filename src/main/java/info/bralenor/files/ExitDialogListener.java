/*
 * Handles a dialog button that leaves the app: it clears the shared model's URI path, marks the
 * URI as handled, then finishes the navigation activity.
 */
package info.bralenor.files;

import android.content.DialogInterface;

import info.bralenor.files.models.AppModel;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

		final WebDAVNav nav;
		
		ExitDialogListener(WebDAVNav nav) {
			this.nav = nav;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			 AppModel.getInstance().setUriPath(null);
			 AppModel.getInstance().setUriHandled(true);
			 nav.finish();			
		}
	}
