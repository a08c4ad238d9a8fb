// Stand-in for Play services' obfuscated OnConnectionFailedListener `y` (not served).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface y {
    void a(ConnectionResult result);
}
