package info.bralenor.files.Activities;

import android.content.DialogInterface;

class MediaBrowserExitListener implements DialogInterface.OnClickListener {
    final MediaBrowser browser;

    MediaBrowserExitListener (MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * Finishes the media browser activity on any dialog button press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.finish();
    }
}
