/*
 * Forwards a choice from an item's context menu to the browser, turning the data attached to the
 * menu back into the list position.
 */
package info.bralenor.files.Activities;

import android.view.MenuItem;

import info.bralenor.files.utils.menu.ContextMenuListener;

class ItemMenuSelectionListener implements ContextMenuListener {
    final RemoteBrowserItemLongClickListener owner;

    ItemMenuSelectionListener(RemoteBrowserItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onMenuItemSelected(MenuItem item, Object data) {
        // The data is the Long position that RemoteBrowserItemLongClickListener set with setData;
        // any other type would fail this cast.
        Long itemId = (Long) data;
        this.owner.browser.onContextItemAction(item, itemId.intValue());
    }
}
