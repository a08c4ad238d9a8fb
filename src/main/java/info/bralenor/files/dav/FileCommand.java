package info.bralenor.files.dav;

/**
 * Base of the local file command handlers FileCommandFactory runs.
 */
public abstract class FileCommand {

    private String rootPath = "";

    public abstract void execute2(String name, CommandResult params);

    /**
     * The local root folder set with FileCommandFactory.setPath; a listing of it gets no ".." entry.
     */
    public String getCommandName() {
        return rootPath;
    }

    public void setCommandName(String rootPath) {
        this.rootPath = rootPath;
    }
}
