/*
 * Uploads one item under the browser's root URI: a directory is expanded into its listed
 * subdirectories and files and sent as a folder upload, while a single file is sent as a plain
 * upload.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class UploadClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    final FSItem item;

    UploadClickListener(final LocalBrowser browser, final FSItem item) {
        this.browser = browser;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (item.isDirectory()) {
            // The returned map holds the subdirectories under "dir" and the files under "files".
            HashMap files = BitmapUtils.getDirectoryContents(item.getLocalPath());

            ArrayList all = (ArrayList) files.get("dir");
            // Files are appended to the "dir" list itself, giving one list with directories first.
            all.addAll((Collection) files.get("files"));

            RequestData command_data = new RequestData();
            command_data.setLabel(browser.rootURI);
            command_data.setSource(browser.rootURI);
            command_data.setData(all);

            browser.davExecutor.execute("kDAVFolderUploadResourceCommand", command_data, browser, browser);
        } else {
            RequestData command_data = new RequestData();
            command_data.setSource(item.getLocalPath());
            // The target is the bare file name, without its local folders.
            command_data.setTarget(StringUtil.getFileNameFromPath(item.getLocalPath()));
            command_data.setLabel(browser.rootURI);
            browser.davExecutor.execute("kDAVUploadResourceCommand", command_data, browser, browser);
        }
    }
}
