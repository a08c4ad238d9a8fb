/*
 * Starts the same MediaPlayer that reports it has finished preparing, so playback begins without
 * any further call from the activity.
 */
package info.bralenor.files.Activities;

import android.media.MediaPlayer;

class AudioPlaylistPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlaylistActivity activity;

    AudioPlaylistPreparedListener(AudioPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
