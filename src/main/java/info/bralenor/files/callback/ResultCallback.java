/*
 * Has two required methods; a cancel is reported as onError with code 0 unless overridden, and
 * progress, status and message default to doing nothing.
 */
package info.bralenor.files.callback;

/**
 * Receives the outcome of a background task (upload agents, local file tasks, thumbnails, AirPlay).
 */
public interface ResultCallback {

    void onResult(Object result);

    void onError(int code, String message);

    default void onCancelled(String message) {
        onError(0, message);
    }

    default void onProgress(String progress) {
    }

    default void onStatus(String status) {
    }

    default void onMessage(String message) {
    }
}
