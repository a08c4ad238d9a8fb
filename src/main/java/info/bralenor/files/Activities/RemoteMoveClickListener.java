/*
 * On dialog confirmation, moves one remote item into the target folder through the DAV client,
 * after first removing it from the browser's selection.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

class RemoteMoveClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final FSItem item;
    final String targetPath;

    RemoteMoveClickListener(RemoteBrowser browser, FSItem item, String targetPath) {
        this.browser = browser;
        this.item = item;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.removeFromSelection(this.item.getDavUri());
        // Joins folder and file name with exactly one slash. A targetPath of "/docs" or "/docs/"
        // with file "a.txt" gives "/docs/a.txt" either way.
        String target = (this.targetPath.endsWith("/")) ? this.targetPath + this.item.getFileName() : this.targetPath + "/" + this.item.getFileName();
        // Folders keep their trailing slash, as in the rename.
        if (this.item.isDirectory()) {
            // A folder named "photos" therefore moves to "/docs/photos/".
            target = target + "/";
        }
        RequestData requestData = new RequestData();
        requestData.setSource(this.item.getDavUri());
        requestData.setTarget(target);
        // The browser's current rootURI goes in as the label, and the browser is passed for both
        // trailing arguments of execute.
        requestData.setLabel(this.browser.rootURI);
        this.browser.davClient.execute("kDAVMoveResourceCommand", requestData, this.browser, this.browser);
    }
}
