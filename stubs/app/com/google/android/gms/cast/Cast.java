// Stand-in for Play services' Cast API (play-services-cast works only through the Play services app,
// which this host does not have): API, CastApi, CastOptions, Listener and ApplicationConnectionResult
// with the members the media browser calls. A Cast device is a device: every call is recorded in
// `calls` and answered plainly (success while the client is connected).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Cast {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    /**
     * A plain string here, whereas Play services' Cast.API is an Api<CastOptions>.
     */
    public static final Object API = "Cast.API";

    public static final CastApi CastApi = new CastApi() {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
            calls.add("launch " + applicationId);
            // A disconnected client gets RESULT_INTERNAL_ERROR here, where Play services' execute
            // path throws IllegalStateException.
            final Status status = statusFor(client);
            final String sessionId = status.isSuccess() ? "session-" + calls.size() : null;
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                public Status getStatus() { return status; }
                public Object getApplicationMetadata() { return null; }
                public String getApplicationStatus() { return ""; }
                public String getSessionId() { return sessionId; }
                public boolean getWasLaunched() { return status.isSuccess(); }
            });
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, RemoteMediaPlayer callbacks) throws IOException {
            calls.add("listen " + namespace);
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            calls.add("stopApplication");
            return new PendingResult<Status>(statusFor(client));
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            calls.add("unlisten " + namespace);
        }
    };

    static Status statusFor(GoogleApiClient client) {
        return client != null && client.isConnected() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, RemoteMediaPlayer callbacks) throws IOException;

        PendingResult<Status> stopApplication(GoogleApiClient client);

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;
    }

    public static final class CastOptions {
        /**
         * The device and listener are dropped here; Play services' builder keeps both.
         */
        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder();
        }

        public static final class Builder {
            public CastOptions build() {
                return new CastOptions();
            }
        }
    }

    public static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface ApplicationConnectionResult extends Result {
        Object getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }
}
