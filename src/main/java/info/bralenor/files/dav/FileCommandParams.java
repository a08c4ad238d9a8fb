/*
 * Mutable holder that the caller fills with setters and a FileCommand handler reads; path and
 * target start as null and mode starts at 0.
 */
package info.bralenor.files.dav;

/**
 * Parameters of a local file command: path = the path the command works on, target = the second
 * path, mode = a mode (2 = create a file instead of a folder).
 */
public class FileCommandParams {

    private String path = null;
    private String target = null;
    /**
     * Defaults to 0, the plain folder case; 2 asks for a file.
     */
    private Integer mode = Integer.valueOf(0);

    public FileCommandParams() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
