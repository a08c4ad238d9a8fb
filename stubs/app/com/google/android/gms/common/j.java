// Stand-in for Play services' obfuscated user-recoverable exception `j` (not served), the base of
// the first-commit fragment common/e.
package com.google.android.gms.common;

import android.content.Intent;

public class j extends Exception {
    public j(String message, Intent intent) {
        super(message);
    }
}
