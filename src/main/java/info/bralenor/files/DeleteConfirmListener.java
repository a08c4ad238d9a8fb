/*
 * Handles the confirm button of a delete-server dialog. It removes the account from the model,
 * deletes the account's local files depending on a checkbox, and refreshes the server list.
 */
package info.bralenor.files;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import info.bralenor.files.models.WebDavAccount;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final WebDAVNav nav;
	final View view;
	final WebDavAccount item;

	DeleteConfirmListener(WebDAVNav nav, View view, WebDavAccount item) {
		this.nav = nav;
		this.view = view;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Local files are deleted only when the checkDeleteFiles box is unchecked.
		boolean doNotDelete = ((CheckBox) view.findViewById( R.id.checkDeleteFiles )).isChecked();
		if ( !doNotDelete )
			item.deleteLocalFiles();
		nav.model.deleteServer( item );
		// Reload comes after deleteServer so the list no longer shows the removed account.
		nav.reloadServers();
	}
}
