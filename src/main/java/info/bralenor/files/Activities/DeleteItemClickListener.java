/*
 * Turns confirmation of a single-item delete into a delete command for that item's local path, run
 * through the browser's file executor.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.models.FSItem;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    final FSItem item;

    DeleteItemClickListener(final LocalBrowser browser, final FSItem item) {
        this.browser = browser;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // fileExecutor reports the result to the browser callbacks.
        FileCommandParams params = new FileCommandParams();
        // Only the path is set, because deletion needs no target.
        params.setPath(item.getLocalPath());

        browser.fileExecutor.execute("kFILEDeleteCommand", params, browser, browser);
    }
}
