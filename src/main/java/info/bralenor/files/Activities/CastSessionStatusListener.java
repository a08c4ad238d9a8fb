package info.bralenor.files.Activities;

class CastSessionStatusListener implements com.google.android.gms.common.api.ai {
    final MediaBrowser browser;

    CastSessionStatusListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void a(com.google.android.gms.common.api.ah result) {
        handleSessionStatus((com.google.android.gms.cast.ck) result);
    }

    /**
     * On success, marks the cast as connected.
     */
    public void handleSessionStatus(com.google.android.gms.cast.ck result) {
        if (result.a_5().b_5()) {
            this.browser.castConnected = true;
            // Only a positive savedPosition is resumed on the remote player; zero or less skips
            // the seek.
            if (this.browser.savedPosition > 0) {
                this.browser.remoteMediaClient.a(this.browser.apiClient, this.browser.savedPosition);
            }
        }
    }
}
