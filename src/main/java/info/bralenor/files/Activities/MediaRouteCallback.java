/*
 * Switches the media browser between local and Chromecast playback as the user picks or drops a
 * media route. Selecting a route builds the Cast client, connects, stops local video and points
 * the shared media controller at the browser. Unselecting releases Cast, points the controller
 * back at the VideoView and resumes from the saved position.
 */
package info.bralenor.files.Activities;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.CastDevice;

class MediaRouteCallback extends MediaRouter.Callback {
    final MediaBrowser browser;

    MediaRouteCallback(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
        this.browser.initCastCallback();
        this.browser.initCastClient();
        this.browser.castDevice = CastDevice.getFromBundle(routeInfo.getExtras());
        this.browser.connectCast();

        // make sure the local player stops
        if (this.browser.videoView.isPlaying()) {
            this.browser.videoView.stopPlayback();
        }
        // Detaching the controller from the VideoView and giving it the browser sends the
        // controller's play and seek commands to the browser, which must implement
        // MediaController.MediaPlayerControl.
        this.browser.videoView.setMediaController(null);
        this.browser.playerMode = PlaybackTarget.CHROMECAST;
        this.browser.mediaController.setMediaPlayer(this.browser);
        this.browser.mediaController.show();
        // The playing flag starts false here; CastStatusUpdater can later set it from the remote
        // player's state.
        this.browser.playing = false;
        this.browser.mediaController.setEnabled(true);

        this.browser.start();
        this.browser.supportInvalidateOptionsMenu();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
        this.browser.releaseCast();
        this.browser.castDevice = null;
        this.browser.castConnected = false;
        this.browser.mediaController.hide();
        this.browser.playerMode = PlaybackTarget.LOCAL;
        // connect player and controller
        this.browser.videoView.setMediaController(this.browser.mediaController);
        this.browser.videoView.setVisibility(View.VISIBLE);
        this.browser.mediaController.setMediaPlayer(this.browser.videoView);
        // A zero position means nothing was saved, so no seek is done.
        if (this.browser.savedPosition > 0) {
            this.browser.videoView.seekTo(this.browser.savedPosition);
        }
        this.browser.mediaController.show();
        this.browser.supportInvalidateOptionsMenu();
    }

}
