/*
 * A singleton facade over the static helpers in f. Apart from a(Context), each instance method
 * forwards to one f method and reorders the arguments where f takes the error code first. a_4
 * copies f.a_4 when the class loads, and a holds the Google Play services package name.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

public class c_2
{
    public static final int a_4;
    public static final String a = "com.google.android.gms";
    /**
     * The single shared instance, built in the static block. The package-private constructor stops
     * code in other packages from creating more.
     */
    private static final c_2 a_5;
    
    static {
        a_4 = f.a_4;
        a_5 = new c_2();
    }
    
    c_2() {
        super();
    }
    
    public static c_2 a() {
        return c_2.a_5;
    }
    
    /**
     * Takes the status from f.a. When f.b flags that context and status, the result becomes 18.
     * For example, a status of 0 that f.b flags comes back as 18.
     */
    public int a(final Context context) {
        int status = f.a(context);
        if (f.b(context, status)) {
            status = 18;
        }
        return status;
    }
    
    public Dialog a(final Activity activity, final int errorCode, final int requestCode) {
        return f.a(errorCode, activity, requestCode);
    }
    
    public Dialog a(final Activity activity, final int errorCode, final int requestCode, final DialogInterface.OnCancelListener onCancelListener) {
        return f.a(errorCode, activity, requestCode, onCancelListener);
    }
    
    public PendingIntent a(final Context context, final int errorCode, final int requestCode) {
        return f.a(errorCode, context, requestCode);
    }
    
    public final String a(final int errorCode) {
        return f.a_6(errorCode);
    }
    
    public String a_4(final Context context) {
        return f.a_7(context);
    }
    
    /**
     * Passes on whatever f.a_8 throws. An e carries an int code alongside its message and Intent.
     */
    public void a_5(final Context context) throws GooglePlayServicesNotAvailableException, e {
        f.a_8(context);
    }
    
    public void a(final Context context, final int errorCode) {
        f.a(errorCode, context);
    }
    
    public final boolean a_6(final int errorCode) {
        return f.a_10(errorCode);
    }
    
    public boolean a_7(final Activity activity, final int errorCode, final int requestCode) {
        return f.a_11(errorCode, activity, requestCode);
    }
    
    public boolean a_8(final Activity activity, final int errorCode, final int requestCode, final DialogInterface.OnCancelListener onCancelListener) {
        return f.a_12(errorCode, activity, requestCode, onCancelListener);
    }
}
