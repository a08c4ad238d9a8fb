// Stand-in for Play services' obfuscated precondition helper `bb` (not served).
package com.google.android.gms.common.internal;

public final class bb {
    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
