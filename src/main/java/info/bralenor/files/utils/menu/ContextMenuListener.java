/*
 * Single-method callback, invoked only after the dialog is dismissed with an in-range choice.
 */
package info.bralenor.files.utils.menu;

import android.view.MenuItem;

/**
 * Called by ContextMenuDialog with the chosen item and the data stored in the dialog (the row position).
 */
public interface ContextMenuListener {

    void onMenuItemSelected(MenuItem item, Object data);
}
