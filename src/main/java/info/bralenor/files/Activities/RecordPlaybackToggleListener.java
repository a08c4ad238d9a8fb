/*
 * Click handler for RecordAudioActivity's playback button. It reads the activity's playing flag at
 * each click, so the flag must track the real player state for the toggle to pick the right
 * action.
 */
package info.bralenor.files.Activities;

import android.view.View;

class RecordPlaybackToggleListener implements View.OnClickListener {
    final RecordAudioActivity activity;

    RecordPlaybackToggleListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    /**
     * One button toggles playback of the recording, chosen by the playing flag.
     */
    @Override
    public void onClick(View view) {
        if(!this.activity.playing) {
            this.activity.startPlayback();
        } else {
            this.activity.stopPlayback();
        }
    }
}
