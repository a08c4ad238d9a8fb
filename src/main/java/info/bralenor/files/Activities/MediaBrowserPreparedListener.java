/*
 * Starts the browser's VideoView once its media player is prepared; the player argument is ignored
 * and playback goes through the view.
 */
package info.bralenor.files.Activities;

import android.media.MediaPlayer;

class MediaBrowserPreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaBrowser browser;

    MediaBrowserPreparedListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.browser.videoView.start();
    }
}
