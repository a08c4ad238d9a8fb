/*
 * Turns a confirmed folder download into one kDAVMultiDownloadResourceCommand. It gathers the DAV
 * URIs of RemoteBrowser's current selection, labels the request with the clicked item's parent
 * path and targets the current server's local folder. The browser receives the outcome as both
 * callbacks.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class FolderDownloadClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final FSItem item;

    FolderDownloadClickListener(RemoteBrowser browser, FSItem item) {
        this.browser = browser;
        this.item = item;
    }

    /**
     * Downloads every selected item, not just the clicked one; the clicked item only supplies the
     * label, its parent path.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> multiData = new ArrayList<>();
        // The raw key set is cast as it is read: keys must be Strings and values FSItems, or the
        // loop throws ClassCastException.
        Set keys = this.browser.selectedItems.keySet();
        // Order follows the selection map's key iteration.
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            FSItem selectedItem = (FSItem) this.browser.selectedItems.get(key);
            multiData.add(selectedItem.getDavUri());
        }
        RequestData requestData = new RequestData();
        // An empty selection still sends a request with an empty list.
        requestData.setData(multiData);
        requestData.setLabel(StringUtil.getParentPath(this.item.getDavUri()));
        requestData.setTarget(this.browser.appModel.getCurrentServer().getLocalPath(true));
        this.browser.davClient.execute("kDAVMultiDownloadResourceCommand", requestData, this.browser, this.browser);
    }
}
