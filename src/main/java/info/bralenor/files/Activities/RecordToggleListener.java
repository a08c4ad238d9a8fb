/*
 * Lets one button both start and stop recording. The activity's recording flag picks the action,
 * so the button toggles as long as the activity keeps that flag current.
 */
package info.bralenor.files.Activities;

import android.view.View;

class RecordToggleListener implements View.OnClickListener {
    final RecordAudioActivity activity;

    RecordToggleListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(!this.activity.recording) {
            this.activity.startRecording();
        } else {
            this.activity.stopRecording();
        }
    }
}
