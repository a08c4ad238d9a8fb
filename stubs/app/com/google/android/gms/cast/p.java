// Stand-in for Play services' obfuscated Cast.CastOptions.Builder `p` (not served): a() = build.
package com.google.android.gms.cast;

public class p {
    private final CastDevice device;
    private final q listener;

    p(CastDevice device, q listener) {
        this.device = device;
        this.listener = listener;
    }

    public o a() {
        return new o(device, listener);
    }
}
