// Stand-in for Play services' obfuscated GoogleApiClient `u` (not served). A Cast device is a
// device: connecting always succeeds and is reported on the main thread, as the real client does.
// a_10() = connect, a() = isConnected, b_3() = disconnect.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.a_2;

public class u {
    private final w callbacks;
    private boolean connected = false;
    private boolean wanted = false;

    u(w callbacks) {
        this.callbacks = callbacks;
    }

    public void a_10() {
        a_2.calls.add("connect");
        wanted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = wanted;
                if (connected && callbacks != null) {
                    callbacks.a(null);
                }
            }
        });
    }

    public boolean a() {
        return connected;
    }

    public void b_3() {
        a_2.calls.add("disconnect");
        wanted = false;
        connected = false;
    }
}
