/*
 * Receiver owned by RemoteBrowser that turns share broadcasts into work on the browser's handler.
 * A created share posts SharedUrlRunnable, a shared-folder error posts SharedFolderErrorRunnable,
 * and a copied share posts CopyUrlRunnable. Any other action is ignored.
 */
package info.bralenor.files.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PublicShareReceiver extends BroadcastReceiver {
    final RemoteBrowser browser;

    PublicShareReceiver(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // compareTo(...) == 0 is an exact string match; posting to the handler runs the UI work on
        // the handler's thread.
        if (action.compareTo("info.bralenor.files.NOTIFY_PUBLIC_SHARE_CREATED") == 0) {
            this.browser.handler.post(new SharedUrlRunnable(this, intent));
        } else if (action.compareTo("info.bralenor.files.NOTIFY_SHARED_FOLDER_ERROR") == 0) {
            this.browser.handler.post(new SharedFolderErrorRunnable(this, intent));
        } else if (action.compareTo("info.bralenor.files.NOTIFY_PUBLIC_SHARE_COPIED") == 0) {
            this.browser.handler.post(new CopyUrlRunnable(this, intent));
        }
    }
}
