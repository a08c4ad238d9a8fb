package info.bralenor.files.Activities;

class MediaBrowserCastListener extends com.google.android.gms.cast.q {
    final MediaBrowser browser;

    MediaBrowserCastListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    /**
     * Only this callback acts, calling releaseCast; the two no-argument callbacks above do
     * nothing.
     */
    @Override
    public void a(int code) {
        this.browser.releaseCast();
    }
}
