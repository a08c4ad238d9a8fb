// Stand-in for Play services' obfuscated Result interface `ah` (not served): a_5() = getStatus().
package com.google.android.gms.common.api;

public interface ah {
    Status a_5();
}
