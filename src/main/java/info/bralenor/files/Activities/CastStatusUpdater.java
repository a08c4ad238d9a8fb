package info.bralenor.files.Activities;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

class CastStatusUpdater implements RemoteMediaPlayer.OnStatusUpdatedListener {
    final MediaBrowser browser;

    CastStatusUpdater(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onStatusUpdated() {
        // A null status clears both flags.
        MediaStatus mediaStatus = this.browser.remoteMediaClient.getMediaStatus();
        if (mediaStatus != null) {
            // playing is true only in the playing state, and paused only in the paused state; any
            // other state clears both.
            this.browser.playing = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
            this.browser.paused = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
        } else {
            this.browser.playing = false;
            this.browser.paused = false;
        }
    }
}
