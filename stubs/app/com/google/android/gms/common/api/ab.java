// Stand-in for Play services' obfuscated PendingResult `ab` (not served). The stand-in answers at
// once, so a(callback) (= setResultCallback) hands the result over straight away.
package com.google.android.gms.common.api;

public class ab {
    private final ah result;

    public ab(ah result) {
        this.result = result;
    }

    public void a(ai callback) {
        callback.a(result);
    }
}
