/*
 * Confirm button of a remote delete. It sends one kDAVDeleteResourceCommand for the item against
 * the browser's rootURI and lets the browser handle the outcome.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

class RemoteDeleteClickListener implements DialogInterface.OnClickListener {
    final FSItem item;
    final RemoteBrowser browser;

    RemoteDeleteClickListener(RemoteBrowser browser, FSItem item) {
        this.browser = browser;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item is deselected before the delete request is built and sent.
        this.browser.removeFromSelection(item.getDavUri());
        RequestData data = new RequestData();
        // rootURI is read at click time, so the request uses the browser's value as it stands
        // then.
        data.setSource(this.browser.rootURI);
        // Directories get a trailing slash, e.g. "photos" becomes "photos/". The target is
        // relative to currentFolderUrl, which is the source.
        if (item.isDirectory()) {
            data.setTarget(item.getFileName() + "/");
        } else {
            data.setTarget(item.getFileName());
        }
        // The browser is both callback arguments, so success and failure are handled there;
        // nothing here waits for the reply.
        this.browser.davClient.execute("kDAVDeleteResourceCommand", data, this.browser, this.browser);
    }
}
