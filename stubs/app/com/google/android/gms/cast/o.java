// Stand-in for Play services' obfuscated Cast.CastOptions `o` (not served): a(device, listener)
// = builder(..).
package com.google.android.gms.cast;

public class o {
    final CastDevice device;
    final q listener;

    o(CastDevice device, q listener) {
        this.device = device;
        this.listener = listener;
    }

    public static p a(CastDevice device, q listener) {
        return new p(device, listener);
    }
}
