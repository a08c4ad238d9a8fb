/*
 * Hides the media browser's support action bar when video playback starts and shows it again on
 * pause, so the bar stays off the picture while it plays.
 */
package info.bralenor.files.Activities;

import info.bralenor.files.views.VideoPlaybackListener;

class ActionBarVisibilityListener implements VideoPlaybackListener {
    final MediaBrowser mediaBrowser;

    ActionBarVisibilityListener(final MediaBrowser mediaBrowser) {
        this.mediaBrowser = mediaBrowser;
    }

    @Override
    public void onStart() {
        mediaBrowser.getSupportActionBar().hide();
    }

    @Override
    public void onPause() {
        mediaBrowser.getSupportActionBar().show();
    }
}
