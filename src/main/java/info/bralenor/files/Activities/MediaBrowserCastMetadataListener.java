/*
 * Cast RemoteMediaPlayer metadata-update listener tied to one MediaBrowser, which is stored at
 * construction and reachable through the browser field.
 */
package info.bralenor.files.Activities;

import com.google.android.gms.cast.RemoteMediaPlayer;

class MediaBrowserCastMetadataListener implements RemoteMediaPlayer.OnMetadataUpdatedListener {
    final MediaBrowser browser;

    MediaBrowserCastMetadataListener(MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty callback; this notification changes no browser state.
     */
    @Override
    public void onMetadataUpdated() {
    }
}
