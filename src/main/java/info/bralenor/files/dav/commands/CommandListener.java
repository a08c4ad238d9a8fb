/*
 * Callback pair that gets the command name back together with either its result or an error code
 * and message.
 */
package info.bralenor.files.dav.commands;

/**
 * Receives the outcome of a local file command run through FileCommandFactory.
 */
public interface CommandListener {

    void onCommandResult(String command, Object result);

    void onCommandError(String command, int code, Object message);
}
