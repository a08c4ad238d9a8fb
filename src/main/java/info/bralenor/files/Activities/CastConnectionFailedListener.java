package info.bralenor.files.Activities;

import com.google.android.gms.common.ConnectionResult;

class CastConnectionFailedListener implements com.google.android.gms.common.api.y {
    final MediaBrowser browser;

    CastConnectionFailedListener(MediaBrowser browser) {
        this.browser = browser;
    }

    /**
     * Any connection failure releases the cast resources via releaseCast.
     */
    @Override
    public void a(ConnectionResult result) {
        this.browser.releaseCast();
    }
}
