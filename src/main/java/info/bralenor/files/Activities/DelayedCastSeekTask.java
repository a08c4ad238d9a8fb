/*
 * Timer task that later seeks the browser's Cast remote media client to the stored position;
 * remoteMediaClient and apiClient are read when it runs, not when it is built.
 */
package info.bralenor.files.Activities;

import java.util.TimerTask;

class DelayedCastSeekTask extends TimerTask {
    final MediaBrowser mediaBrowser;
    final int position;

    DelayedCastSeekTask(final MediaBrowser mediaBrowser, final int position) {
        this.mediaBrowser = mediaBrowser;
        this.position = position;
    }

    @Override
    public void run() {
        mediaBrowser.remoteMediaClient.seek(mediaBrowser.apiClient, position);
    }
}
