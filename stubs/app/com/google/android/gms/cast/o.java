// Stand-in for Play services' obfuscated Cast.CastOptions `o` (not served): a(device, listener)
// = builder(..).
package com.google.android.gms.cast;

public class o {
    public static p a(CastDevice device, q listener) {
        return new p();
    }
}
