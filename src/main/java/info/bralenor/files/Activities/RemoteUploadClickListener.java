package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;

import java.util.ArrayList;

class RemoteUploadClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final ArrayList files;

    RemoteUploadClickListener(RemoteBrowser browser, ArrayList files) {
        this.browser = browser;
        this.files = files;
    }

    /**
     * Uploads the given files into the browser's current folder, which is passed as the request
     * label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestData requestData = new RequestData();
        requestData.setData(files);
        requestData.setLabel(this.browser.rootURI);
        this.browser.davClient.execute("kDAVMultiUploadResourceCommand", requestData, this.browser, this.browser);
    }
}
