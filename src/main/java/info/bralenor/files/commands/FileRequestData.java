package info.bralenor.files.commands;

import info.bralenor.files.dav.FileCommandParams;

/**
 * Parameters of a single-path local file command (e.g. kFILEDeleteCommand).
 */
public class FileRequestData extends FileCommandParams {

    public void setPath(String path) {
        setMessage(path);
    }

    public String getPath() {
        return getMessage();
    }
}
