// Stand-in for Play services' Status (not served): a status code; b_5() = isSuccess().
package com.google.android.gms.common.api;

public class Status implements ah {
    public static final Status SUCCESS = new Status(0);
    public static final Status FAILED = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean b_5() {
        return statusCode <= 0;
    }

    @Override
    public Status a_5() {
        return this;
    }
}
