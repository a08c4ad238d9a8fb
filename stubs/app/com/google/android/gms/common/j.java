// Stand-in for Play services' obfuscated user-recoverable exception `j` (not served), the base of
// the first-commit fragment common/e: a message plus the Intent that would fix the problem.
package com.google.android.gms.common;

import android.content.Intent;

public class j extends Exception {
    private final Intent intent;

    public j(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent a() {
        return intent == null ? null : new Intent(intent);
    }
}
