package info.bralenor.files.Activities;

class CastStatusUpdater implements com.google.android.gms.cast.co {
    final MediaBrowser browser;

    CastStatusUpdater(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void a() {
        // A null status clears both flags.
        com.google.android.gms.cast.az mediaStatus = this.browser.remoteMediaClient.a_6();
        if (mediaStatus != null) {
            // playing is true only when a_4() returns 2, and paused only when it returns 3; any
            // other value clears both.
            this.browser.playing = mediaStatus.a_4() == 2;
            this.browser.paused = mediaStatus.a_4() == 3;
        } else {
            this.browser.playing = false;
            this.browser.paused = false;
        }
    }
}
