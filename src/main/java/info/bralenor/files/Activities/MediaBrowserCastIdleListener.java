package info.bralenor.files.Activities;

class MediaBrowserCastIdleListener implements com.google.android.gms.cast.cl {
    final MediaBrowser browser;

    MediaBrowserCastIdleListener(MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty callback; this notification changes no browser state.
     */
    @Override
    public void a() {
    }
}
