/*
 * Scheduled once by AirPlayClient; it runs on the Timer thread and only posts work to the handler.
 */
package info.bralenor.files.utils.airplay;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final AirPlayClient owner;

    ProgressTimerTask(AirPlayClient airPlayClient) {
        this.owner = airPlayClient;
    }

    @Override
    public void run() {
        owner.handler.post(new ProgressRunnable(this));
    }
}
