// Stand-in for Play services' CastDevice (not served): the Cast device a media route stands for.
// a(Bundle) = getFromBundle.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    public static CastDevice a(Bundle extras) {
        return extras == null ? null : new CastDevice();
    }
}
