// Stand-in for Play services' obfuscated ResultCallback `ai` (not served): a(result) = onResult.
package com.google.android.gms.common.api;

public interface ai {
    void a(ah result);
}
