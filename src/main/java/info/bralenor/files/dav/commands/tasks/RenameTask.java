/*
 * Background rename: params[1] is the full new path, not just a name.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

/**
 * Renames a file or folder to the given full path.
 */
public class RenameTask extends FileTask {

    public RenameTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File src = new File(params[0]);
        File dst = new File(params[1]);
        if (dst.exists()) return fail(412, dst.getName() + " already exists");
        // There is no source check; a missing source simply makes renameTo return false, which
        // gives 500.
        if (!src.renameTo(dst)) return fail(500, "Cannot rename " + src.getName());
        return Integer.valueOf(201);
    }
}
