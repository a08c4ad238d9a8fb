/*
 * DavClient.execute calls onCommandError with code 0 when the command name is unknown, so
 * implementations see set-up failures through the same method as server errors.
 */
package info.bralenor.files.callbacks;

/**
 * Receives the outcome of a DavClient command (the dav2 commands). Result and error are required;
 * the rest default to no-ops, except 401, which reaches onCommandError when not handled.
 */
public interface CommandCallback {

    void onCommandResult(String command, Object result);

    void onCommandError(String command, int code, Object message);

    default void onCommandProgress(String command, Object progress) {
    }

    default void onCommandStarted(String command, Object data) {
    }

    default void onCommandFinished(String command, Object data) {
    }

    default void onCommandCancel(String command, Object data) {
    }

    /** The listing was redirected; the result follows under the same command name. */
    default void onDavRedirect(String command, Object location) {
    }

    default void onDavUnauthorized(String command, Object message) {
        // An override can prompt for credentials instead; onCommandError is then not called for
        // this case.
        onCommandError(command, 401, message);
    }
}
