/*
 * Handles the result of launching the Cast receiver application. On success it marks the browser's
 * cast session as started, restores the session without a bundle and loads the media onto the
 * receiver. A failed status leaves the browser unchanged.
 */
package info.bralenor.files.Activities;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class CastApplicationResultListener implements ResultCallback {
    final CastConnectionCallbacks owner;

    CastApplicationResultListener(CastConnectionCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result result) {
        // The cast assumes this callback is registered only on a launchApplication result; any
        // other Result type would throw ClassCastException.
        handleApplicationResult((Cast.ApplicationConnectionResult) result);
    }

    public void handleApplicationResult(Cast.ApplicationConnectionResult applicationConnectionResult) {
        if (applicationConnectionResult.getStatus().isSuccess()) {
            applicationConnectionResult.getApplicationMetadata();
            applicationConnectionResult.getApplicationStatus();
            applicationConnectionResult.getSessionId();
            applicationConnectionResult.getWasLaunched();

            this.owner.browser.castSessionStarted = true;
            // Null is passed because this is a fresh launch, unlike the reconnect path in
            // CastConnectionCallbacks, which passes its onConnected bundle.
            this.owner.browser.restoreCastSession(null);
            this.owner.browser.loadCastMedia();
        }
    }
}
