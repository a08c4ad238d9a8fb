/*
 * On delete confirmation in the slide show, takes the URL of the page now shown, records it as
 * pendingDeleteUrl and deletes it. URLs starting with http go to the DAV client as a resource
 * delete. Anything else is treated as a local path and sent to the file command factory. Either
 * way, the activity receives the callbacks.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.RequestData;

class SlideShowDeleteListener implements DialogInterface.OnClickListener {
    final SlideShowActivity activity;

    SlideShowDeleteListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int index = this.activity.viewPager.getCurrentItem();
        // With no url list nothing happens; the current page index must be within urls.
        if (this.activity.urls != null) {
            // Stored on the activity before either delete command starts.
            this.activity.pendingDeleteUrl = this.activity.urls.get(index);
            // The prefix test also matches https URLs.
            if (this.activity.pendingDeleteUrl.startsWith("http")) {
                RequestData data = new RequestData();
                data.setTarget(this.activity.pendingDeleteUrl);
                this.activity.davClient.execute("kDAVDeleteResourceCommand", data, this.activity, this.activity);
                return;
            }
            FileCommandFactory factory = FileCommandFactory.getInstance();
            FileCommandParams fileData = new FileCommandParams();
            fileData.setPath(this.activity.pendingDeleteUrl);
            factory.execute("kFILEDeleteCommand", fileData, this.activity, this.activity);
        }
    }
}
