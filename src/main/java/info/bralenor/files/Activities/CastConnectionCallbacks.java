/*
 * Reacts to the Google API client connecting for Cast. After a suspension it restores the existing
 * session; otherwise it launches the receiver application and hands the launch result to
 * CastApplicationResultListener. The browser's castConnecting flag carries the suspended state
 * between the two callbacks.
 */
package info.bralenor.files.Activities;

import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;

class CastConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final MediaBrowser browser;

    CastConnectionCallbacks(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only onConnectionSuspended sets castConnecting, so true here means a reconnect. Clearing
        // the flag makes a later fresh connection launch the application again.
        if (this.browser.castConnecting) {
            this.browser.castConnecting = false;
            this.browser.restoreCastSession(bundle);
        } else {
            try {
                // The application id is a literal, and false asks the API not to relaunch the
                // application if it is already running.
                Cast.CastApi.launchApplication(
                        this.browser.apiClient,
                        "CC1AD845", false)
                        .setResultCallback(new CastApplicationResultListener(this));
            } catch(Exception e) {
                // catch launch application exceptions
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        this.browser.castConnecting = true;
    }
}
