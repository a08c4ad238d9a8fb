/*
 * Action strings and numeric constants shared across the app. The action strings are Intent
 * actions: other classes here broadcast SERVER_ON_CHANGED and NOTIFY_PIN_SUCCEED, and
 * NotificationReceiver matches NOTIFY_SWIPE_DETECTED and NOTIFY_PIN_SUCCEED.
 */
package info.bralenor.files;

public class BroadcastActions {
    public static final int MAGIC_HASH = -1598883574;

    /**
     * Each action is the package name plus a suffix, and receivers match it exactly, so renaming
     * one breaks both its senders and its receivers.
     */
    public static final String ACTION_SERVER_ON_CHANGED = "info.bralenor.files.SERVER_ON_CHANGED";
    
    public static final int RETRY_LIMIT = 5;    
    public static final String ACTION_ERROR_STARTING_SERVER = "info.bralenor.files.ERROR_STARTING_SERVER";
    
    public static final int TIMEOUT_MS = 15000;
    public static final String ACTION_NOTIFY_SWIPE_DETECTED = "info.bralenor.files.NOTIFY_SWIPE_DETECTED";
    
    public static final int FLAG_ONE = 1;
    public static final String ACTION_NOTIFY_PIN_SUCCEED = "info.bralenor.files.NOTIFY_PIN_SUCCEED";
    
    public static final int FLAG_TWO = 1;
    public static final String ACTION_NOTIFY_PUBLIC_SHARE_CREATED = "info.bralenor.files.NOTIFY_PUBLIC_SHARE_CREATED";
    public static final String ACTION_NOTIFY_PUBLIC_SHARE_COPIED = "info.bralenor.files.NOTIFY_PUBLIC_SHARE_COPIED";    
    public static final String ACTION_NOTIFY_SHARED_FOLDER_ERROR = "info.bralenor.files.NOTIFY_SHARED_FOLDER_ERROR";
}
