// Stand-in for Play services' ConnectionResult (not served): the outcome code of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    public ConnectionResult(int errorCode) {
    }
}
