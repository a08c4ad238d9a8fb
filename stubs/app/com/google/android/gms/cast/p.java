// Stand-in for Play services' obfuscated Cast.CastOptions.Builder `p` (not served): a() = build.
package com.google.android.gms.cast;

public class p {
    public o a() {
        return new o();
    }
}
