/*
 * Moves the owning playlist activity on to its next track each time the MediaPlayer reports that
 * the current source has finished playing.
 */
package info.bralenor.files.Activities;

import android.media.MediaPlayer;

class AudioPlaylistCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlaylistActivity activity;

    AudioPlaylistCompletionListener(AudioPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.activity.playNext();
    }
}
