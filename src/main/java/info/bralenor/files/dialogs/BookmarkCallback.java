/*
 * Receives BookmarkDialog's outcomes: a chosen bookmark, a cancel, or a bookmark stored by the add
 * button.
 */
package info.bralenor.files.dialogs;

import info.bralenor.files.models.Server;

public interface BookmarkCallback
{
	public void onBookmarkSelected(Server selected);
	public void onCancel();
	public void onBookmarkAdded();
}
