/*
 * FileCommandFactory sets the root path and then calls execute once on a fresh handler; the root
 * starts as an empty string.
 */
package info.bralenor.files.dav;

/**
 * Base of the local file command handlers FileCommandFactory runs.
 */
public abstract class FileCommand {

    private String rootPath = "";

    public abstract void execute(String name, FileCommandParams params);

    /**
     * The local root folder set with FileCommandFactory.setPath; a listing of it gets no ".." entry.
     */
    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
