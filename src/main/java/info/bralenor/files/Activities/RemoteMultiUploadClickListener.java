/*
 * On dialog confirmation, sends the held list of files to the DAV client as one multi-upload
 * request. The request is labelled with the browser's current rootURI, and the browser is passed
 * for both trailing arguments.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.RequestData;

import java.util.ArrayList;

class RemoteMultiUploadClickListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;
    final ArrayList files;

    RemoteMultiUploadClickListener(RemoteBrowser browser, ArrayList files) {
        this.browser = browser;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        RequestData requestData = new RequestData();
        requestData.setData(this.files);
        requestData.setLabel(this.browser.rootURI);
        this.browser.davClient.execute("kDAVMultiUploadResourceCommand", requestData, this.browser, this.browser);
    }
}
