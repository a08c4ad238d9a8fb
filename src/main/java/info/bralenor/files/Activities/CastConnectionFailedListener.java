/*
 * Tears down the browser's Cast state through releaseCast whenever the Google API client fails to
 * connect, whatever error the ConnectionResult carries.
 */
package info.bralenor.files.Activities;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class CastConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final MediaBrowser browser;

    CastConnectionFailedListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        this.browser.releaseCast();
    }
}
