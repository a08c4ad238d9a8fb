/*
 * On confirmation of the delete dialog, gathers the DAV URI of every entry in the browser's
 * selectedItems map. It sorts them longest first with KeyLengthComparator and sends them to the
 * DAV client as one stack delete command, with the browser passed for both callback arguments.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

class DeleteStackClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    DeleteStackClickListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FSItem item;
        ArrayList list = new ArrayList();
        for (String key : (Set<String>) this.browser.selectedItems.keySet()) {
            item = (FSItem) this.browser.selectedItems.get(key);
            list.add(item.getDavUri());
        }
        // With an empty selection nothing is sent.
        if (list.size() > 0) {
            Collections.sort(list, new KeyLengthComparator(this));
            RequestData data = new RequestData();
            data.setData(list);
            this.browser.davClient.execute("kDAVStackDeleteCommand", data, this.browser, this.browser);
        }
    }
}
