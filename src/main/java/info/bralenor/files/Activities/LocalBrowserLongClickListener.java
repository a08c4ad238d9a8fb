/*
 * Long-click handler for the local file list that opens a context menu chosen by the item's kind
 * and wires its selection to LocalItemMenuSelectionListener, passing the item's list position as
 * the dialog data.
 */
package info.bralenor.files.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.menu.ContextMenuDialog;

class LocalBrowserLongClickListener implements AdapterView.OnItemLongClickListener {
    final LocalBrowser browser;

    LocalBrowserLongClickListener(LocalBrowser localBrowser)
    {
        this.browser = localBrowser;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapter, View item, int position, long id)
    {
        boolean result;

        ListAdapter itemAdapter = browser.getListView().getAdapter();

        // With no adapter there is no item to act on, so the long click is left unconsumed.
        if (itemAdapter==null) {
            result = false;
        }
        else {
            FSItem objItem = (FSItem) itemAdapter.getItem(position);
            ContextMenuDialog objDialog;

            // Pick the options menu matching the kind of item
            if (objItem.isArchive()) {
                // The checks run in the order archive, directory, text file, so an archive gets
                // the zip menu even if a later test would also match; anything else gets the plain
                // file menu.
                objDialog = new ContextMenuDialog(browser, R.menu.local_zipfile_options);
            }
            else {
                if (objItem.isDirectory()) {
                    objDialog = new ContextMenuDialog(browser, R.menu.local_folder_options);
                }
                else {
                    if (objItem.isTextFile()) {
                        objDialog = new ContextMenuDialog(browser, R.menu.local_textfile_options);
                    }
                    else {
                        objDialog = new ContextMenuDialog(browser, R.menu.local_file_options);
                    }
                }
            }

            objDialog.setListener(new LocalItemMenuSelectionListener(this));
            // The clicked position, boxed as a Long, travels with the dialog as its data.
            objDialog.setData(Long.valueOf(position));

            objDialog.show();
            // Returning true consumes the long click.
            result = true;
        }

        return result;
    }
}
