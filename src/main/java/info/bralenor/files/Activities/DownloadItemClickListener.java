/*
 * Downloads one remote item when the dialog is confirmed. It joins the current server's local
 * folder with the item's file name to make the target, then sends a single-resource download
 * command to the DAV client, with the browser receiving the callbacks.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.StringUtil;

class DownloadItemClickListener implements DialogInterface.OnClickListener {
    final FSItem item;
    final RemoteBrowser browser;

    DownloadItemClickListener(RemoteBrowser browser, FSItem item) {
        this.browser = browser;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item keeps its remote file name inside the current server's local folder.
        String target = StringUtil.joinPath(this.browser.appModel.getCurrentServer().getLocalPath(true), item.getFileName());
        RequestData data = new RequestData();
        data.setSource(item.getDavUri());
        data.setTarget(target);
        this.browser.davClient.execute("kDAVDownloadResourceCommand", data, this.browser, this.browser);
    }
}
