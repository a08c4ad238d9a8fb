/*
 * Compares two dates at whole-second precision.
 */
package info.bralenor.files.utils;

import java.util.Date;

public class TimeUtils {

    /**
     * True when both dates fall in the same second. Stored sync state keeps seconds only, so
     * milliseconds are ignored.
     */
    public static boolean isSameTime(Date a, Date b) {
        // Integer division truncates, so 1000 ms and 1999 ms both give 1 and match, while 999 ms
        // gives 0.
        return a.getTime() / 1000L == b.getTime() / 1000L;
    }
}
