/*
 * Listens to Cast device events for the media browser. Only a receiver application disconnect has
 * an effect, releasing the browser's Cast state; status and volume changes are ignored.
 */
package info.bralenor.files.Activities;

import com.google.android.gms.cast.Cast;

class MediaBrowserCastListener extends Cast.Listener {
    final MediaBrowser browser;

    MediaBrowserCastListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onApplicationStatusChanged() {
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onApplicationDisconnected(int code) {
        this.browser.releaseCast();
    }
}
