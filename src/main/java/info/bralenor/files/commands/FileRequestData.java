package info.bralenor.files.commands;

import info.bralenor.files.dav.CommandResult;

/**
 * Parameters of a single-path local file command (e.g. kFILEDeleteCommand).
 */
public class FileRequestData extends CommandResult {

    public void setPath(String path) {
        setMessage(path);
    }

    public String getPath() {
        return getMessage();
    }
}
