/*
 * Timer task that, when it fires, seeks the MediaBrowser's AirPlay client to the stored position,
 * reading airPlayClient at run time rather than at construction.
 */
package info.bralenor.files.Activities;

import java.util.TimerTask;

class DelayedAirPlaySeekTask extends TimerTask {
    final MediaBrowser mediaBrowser;
    final int position;

    DelayedAirPlaySeekTask(final MediaBrowser mediaBrowser, final int position) {
        this.mediaBrowser = mediaBrowser;
        this.position = position;
    }

    @Override
    public void run() {
        mediaBrowser.airPlayClient.seek(position);
    }
}
