package info.bralenor.files.Activities;

import android.os.Bundle;

class CastConnectionCallbacks implements com.google.android.gms.common.api.w {
    final MediaBrowser browser;

    CastConnectionCallbacks(MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * After a suspension (castConnecting is set below) the session is restored from the bundle;
     * otherwise an application launch is requested.
     */
    @Override
    public void a(Bundle bundle) {
        if (this.browser.castConnecting) {
            this.browser.castConnecting = false;
            this.browser.restoreCastSession(bundle);
        } else {
            try {
                com.google.android.gms.cast.a_2.a_7.a(
                        this.browser.apiClient,
                        "CC1AD845", false)
                        .a(new CastApplicationResultListener(this));
            } catch(Exception e) {
                // catch launch application exceptions
            }
        }
    }

    /**
     * Marks a reconnect in progress, so the next connected callback restores instead of launching.
     */
    @Override
    public void a(int cause) {
        this.browser.castConnecting = true;
    }
}
