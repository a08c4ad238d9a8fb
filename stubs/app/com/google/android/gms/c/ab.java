// Stand-in for Play services' game-manager channel `ab`, the delegate of the game-manager client in
// cast/a/a_2 (play-services-cast works only through the Play services app, which this host does not
// have). A Cast device is a device: messages are recorded in Cast.calls and answered plainly
// (success while connected).
package com.google.android.gms.c;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.a.b_2;
import com.google.android.gms.cast.a.d_2;
import com.google.android.gms.cast.a.e;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class ab {
    private final GoogleApiClient client;
    private final String namespace;
    private String lastPlayerId;
    private boolean disposed = false;

    public ab(GoogleApiClient client, String namespace, Cast.CastApi api) {
        this.client = client;
        this.namespace = namespace;
    }

    // the game-manager instance result for the given wrapper
    public PendingResult a(final com.google.android.gms.cast.a.a_2 manager) {
        final Status status = status();
        return new PendingResult<>(new b_2() {
            public Status getStatus() { return status; }
            public com.google.android.gms.cast.a.a_2 a_4() { return manager; }
        });
    }

    public PendingResult a(String playerId, int requestType, JSONObject payload) {
        lastPlayerId = playerId;
        Cast.calls.add(namespace + " request " + requestType + " " + playerId + " " + payload);
        return new PendingResult<>(status());
    }

    public PendingResult a(String playerId, JSONObject payload) {
        lastPlayerId = playerId;
        Cast.calls.add(namespace + " message " + playerId + " " + payload);
        return new PendingResult<>(status());
    }

    public void a_8(String playerId, JSONObject payload) {
        lastPlayerId = playerId;
        Cast.calls.add(namespace + " game message " + playerId + " " + payload);
    }

    // no game state is known before the receiver has sent one
    public e a_5() {
        return null;
    }

    public void a(d_2 listener) {
    }

    public void a(String label) {
    }

    public void a_7() {
        disposed = true;
    }

    public String b_3() {
        return lastPlayerId;
    }

    public boolean a_9() {
        return disposed;
    }

    private Status status() {
        return !disposed && client != null && client.isConnected() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }
}
