package info.bralenor.files.Activities;

class MediaBrowserCastMetadataListener implements com.google.android.gms.cast.cl {
    final MediaBrowser browser;

    MediaBrowserCastMetadataListener(MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * Empty callback; this notification changes no browser state.
     */
    @Override
    public void a() {
    }
}
