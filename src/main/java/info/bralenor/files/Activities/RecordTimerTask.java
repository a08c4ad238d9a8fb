/*
 * Runs on the Timer's background thread and posts a RecordTimerUpdater to the activity's handler,
 * so the elapsed-time label is changed on that handler's thread.
 */
package info.bralenor.files.Activities;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {
    final RecordAudioActivity activity;

    RecordTimerTask(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handler.post(new RecordTimerUpdater(this));
    }
}
