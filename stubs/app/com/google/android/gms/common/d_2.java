// Stand-in for Play services' obfuscated "services not available" exception `d_2` (not served).
package com.google.android.gms.common;

public class d_2 extends Exception {
    public final int a;

    public d_2(int errorCode) {
        this.a = errorCode;
    }
}
