// Stand-in for Play services' availability helper `f`, used by common/c_2 (play-services-base asks
// the Play services app, which this host does not have): answers as GooglePlayServicesUtil does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

public class f {
    public static final int a_4 = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    public static int a(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    public static boolean b(Context context, int status) {
        return false;
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = a(errorCode, activity, requestCode);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static PendingIntent a(int errorCode, Context context, int requestCode) {
        return null;
    }

    public static String a_6(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    public static String a_7(Context context) {
        return "com.google.android.gms";
    }

    public static void a_8(Context context) throws GooglePlayServicesNotAvailableException, e {
        int status = a(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
    }

    public static void a(int errorCode, Context context) {
    }

    public static boolean a_10(int errorCode) {
        return GooglePlayServicesUtil.isUserRecoverableError(errorCode);
    }

    public static boolean a_11(int errorCode, Activity activity, int requestCode) {
        return a_12(errorCode, activity, requestCode, null);
    }

    public static boolean a_12(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return false;
        }
        a(errorCode, activity, requestCode, cancelListener).show();
        return true;
    }
}
