/*
 * Confirms a move of one item by sending a move command with the item's local path as source and a
 * destination fixed when the listener was built.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.models.FSItem;

class MoveItemClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    final FSItem item;
    final String targetPath;

    MoveItemClickListener(final LocalBrowser browser, final FSItem item, final String targetPath) {
        this.browser = browser;
        this.item = item;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The item's path is the source, the target the destination folder.
        FileCommandParams params = new FileCommandParams();
        params.setPath(item.getLocalPath());
        params.setTarget(targetPath);

        // Uses the same executor and callback pair as the single delete, so the outcome is
        // reported to the browser.
        browser.fileExecutor.execute("kFILEMoveCommand", params, browser, browser);
    }
}
