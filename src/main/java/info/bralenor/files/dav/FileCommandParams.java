package info.bralenor.files.dav;

/**
 * Parameters of a local file command: message = the path the command works on, title = the second
 * path (target), code = a mode (2 = create a file instead of a folder).
 */
public class FileCommandParams {

    private String message = null;
    private String title = null;
    private Integer code = Integer.valueOf(0);

    public FileCommandParams() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
