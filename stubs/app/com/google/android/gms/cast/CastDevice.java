// Stand-in for Play services' CastDevice (play-services-cast works only through the Play services
// app, which this host does not have): the Cast device a media route stands for. putInBundle writes
// it into a route's extras; getFromBundle reads it from there.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;

public class CastDevice implements Serializable {
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        // Stored as Serializable here; Play services stores it as Parcelable.
        bundle.putSerializable(EXTRA_CAST_DEVICE, this);
    }
}
