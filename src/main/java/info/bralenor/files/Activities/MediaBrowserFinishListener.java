/*
 * Closes the media browser activity when a dialog button bound to this listener is pressed,
 * whichever button it is.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class MediaBrowserFinishListener implements DialogInterface.OnClickListener {
    final MediaBrowser browser;

    MediaBrowserFinishListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.finish();
    }
}
