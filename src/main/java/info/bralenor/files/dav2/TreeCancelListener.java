/*
 * Handles the cancel button on a DirectoryTreeCommand's progress dialog. It marks the command
 * cancelled, cancels the agent that is listing the current level, and dismisses the dialog under
 * the same activity checks the command uses.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

class TreeCancelListener implements DialogInterface.OnClickListener{
	final DirectoryTreeCommand command;

	TreeCancelListener(DirectoryTreeCommand command){
		this.command = command;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// announce that we have been
		// canceled
		if(this.command.directoryLister != null){
			// Runs only after execute has created an agent; a click before that changes nothing.
			this.command.cancelled = true;
			this.command.directoryLister.cancel(true);

			// dismiss the progress bar
			if(this.command.progressDialog != null && this.command.progressDialog.isShowing() &&
					this.command.activity != null && !this.command.activity.isFinishing())
				this.command.progressDialog.dismiss();
		}
	}
}
