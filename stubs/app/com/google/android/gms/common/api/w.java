// Stand-in for Play services' obfuscated ConnectionCallbacks `w` (not served):
// a(Bundle) = onConnected, a(int) = onConnectionSuspended.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface w {
    void a(Bundle connectionHint);

    void a(int cause);
}
