/*
 * Background copy: params[0] is the source and params[1] is the full new path, not a folder to
 * copy into.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

/**
 * Copies a file or folder (recursively) to the given full target path.
 */
public class CopyTask extends FileTask {

    public CopyTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File src = new File(params[0]);
        File dst = new File(params[1]);
        if (!src.exists()) return fail(404, src.getName() + " not found");
        if (dst.exists()) return fail(412, dst.getName() + " already exists");
        // The added separator keeps siblings apart: copying /a/b into /a/b/c is refused, while
        // copying it to /a/bc is allowed.
        if (src.isDirectory() && dst.getCanonicalPath().startsWith(src.getCanonicalPath() + File.separator))
            return fail(403, "Cannot copy a folder into itself");
        copyRecursive(src, dst);
        return Integer.valueOf(201);
    }
}
