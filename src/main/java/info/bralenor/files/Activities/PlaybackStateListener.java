/*
 * Mirrors AirPlay playback events into the media browser's shared playing, paused, duration and
 * position fields, and shows its media controller on play, pause and resume. Progress values are
 * rounded and multiplied by 1000, and a position that stops changing is treated as playback no
 * longer running.
 */
package info.bralenor.files.Activities;

import info.bralenor.files.utils.airplay.AirPlayListener;

class PlaybackStateListener implements AirPlayListener {
    final MediaBrowser mediaBrowser;

    PlaybackStateListener(final MediaBrowser mediaBrowser) {
        this.mediaBrowser = mediaBrowser;
    }

    @Override
    public void onProgress(Double dur, Double pos) {
        // Rounds before scaling: a position of 12.6 rounds to 13 and becomes 13000.
        int newpos = (int) Math.round(pos) * 1000;
        mediaBrowser.duration = (int) Math.round(dur) * 1000;

        if (newpos == mediaBrowser.savedPosition) {
            mediaBrowser.samePositionCount = mediaBrowser.samePositionCount + 1;
        } else {
            mediaBrowser.samePositionCount = 0;
        }

        mediaBrowser.savedPosition = newpos;

        // A position repeated on four reports after the one that set it brings the count to 4,
        // which clears playing; any change resets the count to 0.
        if (mediaBrowser.samePositionCount > 3) {
            mediaBrowser.playing = false;
        } else {
            mediaBrowser.playing = true;
        }

        // Refreshes only a controller that is already visible, so progress reports alone never
        // bring it up.
        if (mediaBrowser.mediaController.isShowing()) {
            mediaBrowser.mediaController.show();
        }
    }


    @Override
    public void onPlay() {
        mediaBrowser.playing = true;
        mediaBrowser.paused = false;
        mediaBrowser.mediaController.show();
        mediaBrowser.supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        mediaBrowser.playing = false;
        mediaBrowser.paused = false;
    }

    @Override
    public void onPause() {
        mediaBrowser.playing = false;
        mediaBrowser.paused = true;
        mediaBrowser.mediaController.show();
    }

    @Override
    public void onResume() {
        mediaBrowser.paused = false;
        mediaBrowser.playing = true;
        mediaBrowser.mediaController.show();
    }
}
