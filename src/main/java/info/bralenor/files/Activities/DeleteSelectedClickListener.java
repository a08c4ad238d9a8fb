/*
 * Deletes every selected item directly on disk with java.io.File, without going through the file
 * executor, then empties the selection and refreshes the browser.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.models.FSItem;

import java.io.File;
import java.util.Set;

class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    DeleteSelectedClickListener(final LocalBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        for (String k : (Set<String>) browser.selectedItems.keySet()) {
            FSItem item = (FSItem) browser.selectedItems.get(k);
            File f = new File(item.getLocalPath());
            f.delete();
        }

        // Clearing only after the loop keeps the key set unchanged while it is being iterated.
        browser.selectedItems.clear();
        browser.refresh();
    }
}
