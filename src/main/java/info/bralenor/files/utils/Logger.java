/*
 * Every method checks the static enabled flag on each call, so clearing it silences all later
 * logging. Each passes the message through String.valueOf, so a null message becomes "null". e is
 * an alias of error, and log writes at verbose level.
 */
package info.bralenor.files.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that can be switched off (WebDAVNavApp sets enabled = false).
 */
public class Logger {

    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }
}
