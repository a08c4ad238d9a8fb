/*
 * Turns a context-menu pick into LocalBrowser.onContextItemAction through the long-click
 * listener's browser. The menu data must be a non-null Long item id, which is narrowed to int.
 */
package info.bralenor.files.Activities;

import android.view.MenuItem;

import info.bralenor.files.utils.menu.ContextMenuListener;

class LocalItemMenuSelectionListener implements ContextMenuListener {
    final LocalBrowserLongClickListener host;

    LocalItemMenuSelectionListener(final LocalBrowserLongClickListener host) {
        this.host = host;
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem, Object data) {
        Long itemId = (Long) data;
        host.browser.onContextItemAction(menuItem, itemId.intValue());
    }
}
