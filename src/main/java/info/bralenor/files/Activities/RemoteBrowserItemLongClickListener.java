/*
 * Handles long presses on the remote browser's list. In share mode, or when the pressed item is
 * already selected, it opens a context menu dialog for that item and consumes the press. Otherwise
 * it returns false, so the press falls through to normal handling.
 */
package info.bralenor.files.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.menu.ContextMenuDialog;

class RemoteBrowserItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final RemoteBrowser browser;

    RemoteBrowserItemLongClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean result = false;
        ListAdapter adapter = this.browser.getListView().getAdapter();
        // With no adapter the press is not consumed.
        if (adapter != null) {
            FSItem item = (FSItem) adapter.getItem(position);
            // A null item counts as not selected.
            boolean isSelected = item != null && this.browser.isItemSelected(item.getDavUri());
            if (this.browser.shareMode || isSelected) {
                if (item != null) {
                    // Outside share mode, which is reached here only for a selected item, the
                    // share options menu is used. In share mode the menu is chosen by item type:
                    // directory, video file, or any other file.
                    int contextId = !this.browser.shareMode ? R.menu.remote_share_options : item.isDirectory() ? R.menu.remote_dir_options : item.isVideoFile() ? R.menu.remote_media_file_options : R.menu.remote_file_options;
                    ContextMenuDialog cm = new ContextMenuDialog(this.browser, contextId);
                    if (cm != null) {
                        cm.setListener(new ItemMenuSelectionListener(this));
                        // The position is stored as a long so that ItemMenuSelectionListener can
                        // unbox it and pass it back as the item index.
                        cm.setData((long) position);
                        cm.show();
                    }
                }
                // The press is consumed even when the item is null and no menu is shown.
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
