/*
 * Moves a server account in the navigation activity's adapter when a drag-sort list view reports a
 * drop, by removing the account and inserting it again at the drop position.
 */
package info.bralenor.files;

import info.bralenor.files.adapters.ServerListAdapter;
import info.bralenor.files.models.WebDavAccount;

class DragSortMoveListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
		final WebDAVNav nav;

		DragSortMoveListener(WebDAVNav nav) {
			this.nav = nav;
		}
		
				@Override
				public void drop(int from, int to) {
					// A drop at its start position needs no change, so the adapter is left alone.
					if (from != to) {
						nav.getListView();
						ServerListAdapter adapter = (ServerListAdapter)
								nav.getAdapter();
						
						WebDavAccount item = (WebDavAccount) adapter.getItem(from);
					    //Move the item from its old position to the new one
					    adapter.remove(item);
					    // With list semantics, [A,B,C] dropped from 0 to 2 becomes [B,C] after
					    // removal and [B,C,A] after insertion.
					    adapter.insert(item, to);
					}
				}
	}
