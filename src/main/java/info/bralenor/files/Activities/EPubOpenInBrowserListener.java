/*
 * Dialog button handler that opens the ePub viewer's file in the in-app WebBrowser activity,
 * passing the current server's local storage path and the file path as extras.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.utils.Logger;
import info.bralenor.files.models.AppModel;

class EPubOpenInBrowserListener implements DialogInterface.OnClickListener {

    final ePubViewActivity activity;
    final String path;

    EPubOpenInBrowserListener(ePubViewActivity epubViewActivity, String path)
    {
        activity = epubViewActivity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ePubViewActivity", "Open in browser");
        String storagePath = AppModel.getInstance().getCurrentServer().getLocalPath(true);
        Intent intent = new Intent(activity, WebBrowser.class);
        intent.putExtra("storagePath", storagePath);
        // WebBrowserViewClient reads mediaPath back as the start address; stored credentials go
        // only to that host.
        intent.putExtra("mediaPath", path);
        activity.startActivity(intent);
    }
}
