/*
 * Column-name constants for browser bookmark and history data, such as url, title, visits and
 * created; implementing BaseColumns also brings in the standard _ID and _COUNT names.
 */
package info.bralenor.files.Activities;

import android.provider.BaseColumns;

public class BrowserColumns implements BaseColumns {
    public final static String bookmark = "bookmark";
    public final static String date = "date";
    public final static String favicon = "favicon";
    public final static String title = "title";
    public final static String touchIcon = "touch_icon";
    public final static String userEntered = "user_entered";
    public final static String thumbnail = "thumbnail";
    public final static String url = "url";
    public final static String created = "created";
    public final static String visits = "visits";
}
