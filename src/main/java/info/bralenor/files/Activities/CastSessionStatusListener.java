/*
 * Handles the media channel result for the Cast session. On success it marks the browser as
 * cast-connected and, if a local position was saved, seeks the remote player there so playback
 * resumes at that point.
 */
package info.bralenor.files.Activities;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class CastSessionStatusListener implements ResultCallback {
    final MediaBrowser browser;

    CastSessionStatusListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onResult(Result result) {
        // The cast assumes this callback is registered only on RemoteMediaPlayer requests; any
        // other Result type would fail the cast.
        handleSessionStatus((RemoteMediaPlayer.MediaChannelResult) result);
    }

    public void handleSessionStatus(RemoteMediaPlayer.MediaChannelResult result) {
        if (result.getStatus().isSuccess()) {
            this.browser.castConnected = true;
            // A zero position means nothing was saved, so playback is left at the start.
            if (this.browser.savedPosition > 0) {
                this.browser.remoteMediaClient.seek(this.browser.apiClient, this.browser.savedPosition);
            }
        }
    }
}
