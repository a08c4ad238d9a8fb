// Stand-in for Play services' PendingResult (play-services-base, whose results come from the Play
// services app, which this host does not have). The stand-in answers at once, so setResultCallback
// hands the result over straight away.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
