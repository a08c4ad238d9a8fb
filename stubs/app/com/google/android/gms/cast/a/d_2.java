// Stand-in for Play services' obfuscated game-manager listener `d_2` (not served), the type the
// first-commit fragment cast/a/a_2 registers.
package com.google.android.gms.cast.a;

public interface d_2 {
}
