/*
 * Uploads all selected items in one request by gathering their local paths into a list and handing
 * it to the browser's DAV executor as a multi-upload command labeled with the browser's root URI.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;

import java.util.ArrayList;
import java.util.Set;

class MultiUploadClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    MultiUploadClickListener(final LocalBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ArrayList<String> data = new ArrayList<>();

        for (String k : (Set<String>) browser.selectedItems.keySet()) {
            // Paths follow the selection map's key order, and the selection itself is left
            // unchanged.
            data.add(((FSItem) browser.selectedItems.get(k)).getLocalPath());
        }

        RequestData command_data = new RequestData();
        command_data.setData(data);
        command_data.setLabel(browser.rootURI);

        browser.davExecutor.execute("kDAVMultiUploadResourceCommand", command_data, browser, browser);
    }
}
