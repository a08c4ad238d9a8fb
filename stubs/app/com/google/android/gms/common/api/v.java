// Stand-in for Play services' obfuscated GoogleApiClient.Builder `v` (not served):
// a(api, options) = addApi, a(w) = addConnectionCallbacks, a(y) = addOnConnectionFailedListener,
// a() = build.
package com.google.android.gms.common.api;

import android.content.Context;

public class v {
    private w callbacks;

    public v(Context context) {
    }

    public v a(Object api, Object options) {
        return this;
    }

    public v a(w callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public v a(y failedListener) {
        return this;
    }

    public u a() {
        return new u(callbacks);
    }
}
