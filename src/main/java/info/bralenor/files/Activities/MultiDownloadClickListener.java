package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

import java.util.ArrayList;
import java.util.Set;

class MultiDownloadClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    MultiDownloadClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FSItem item;
        ArrayList list = new ArrayList();
        // Gathers the DAV URI of every selected item, in key-set order.
        for (String key : (Set<String>) this.browser.selectedItems.keySet()) {
            item = (FSItem) this.browser.selectedItems.get(key);
            list.add(item.getDavUri());
        }
        RequestData data = new RequestData();
        data.setData(list);
        // The current folder URL is the label (stripped from each URI to get the local relative
        // path), and the account's local folder is the single download target for all URIs.
        data.setLabel(this.browser.rootURI);
        data.setTarget(this.browser.appModel.getCurrentServer().getLocalPath(true));
        this.browser.davClient.execute("kDAVMultiDownloadResourceCommand", data, this.browser, this.browser);
    }
}
