// Stand-in for Play services' obfuscated game-manager channel `ab` (not served), the delegate of
// the first-commit fragment cast/a/a_2. A Cast device is a device: messages are recorded in
// com.google.android.gms.cast.a_2.calls and answered plainly (success while connected).
package com.google.android.gms.c;

import com.google.android.gms.cast.a_2;
import com.google.android.gms.cast.a.b_2;
import com.google.android.gms.cast.a.d_2;
import com.google.android.gms.cast.a.e;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.u;

import org.json.JSONObject;

public class ab {
    private final u client;
    private final String namespace;
    private String lastPlayerId;
    private boolean disposed = false;

    public ab(u client, String namespace, a_2.CastApi api) {
        this.client = client;
        this.namespace = namespace;
    }

    // the game-manager instance result for the given wrapper
    public com.google.android.gms.common.api.ab a(final com.google.android.gms.cast.a.a_2 manager) {
        final Status status = status();
        return new com.google.android.gms.common.api.ab(new b_2() {
            public Status a_5() { return status; }
            public com.google.android.gms.cast.a.a_2 a_4() { return manager; }
        });
    }

    public com.google.android.gms.common.api.ab a(String playerId, int requestType, JSONObject payload) {
        lastPlayerId = playerId;
        a_2.calls.add(namespace + " request " + requestType + " " + playerId + " " + payload);
        return new com.google.android.gms.common.api.ab(status());
    }

    public com.google.android.gms.common.api.ab a(String playerId, JSONObject payload) {
        lastPlayerId = playerId;
        a_2.calls.add(namespace + " message " + playerId + " " + payload);
        return new com.google.android.gms.common.api.ab(status());
    }

    public void a_8(String playerId, JSONObject payload) {
        lastPlayerId = playerId;
        a_2.calls.add(namespace + " game message " + playerId + " " + payload);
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
        return !disposed && client != null && client.a() ? Status.SUCCESS : Status.FAILED;
    }
}
