/*
 * Background move: params[0] is the source and params[1] is the folder it goes into, keeping the
 * source's name.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

/**
 * Moves a file or folder into the given destination folder.
 */
public class MoveTask extends FileTask {

    public MoveTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File src = new File(params[0]);
        File dst = new File(params[1], src.getName());
        if (!src.exists()) return fail(404, src.getName() + " not found");
        if (dst.exists()) return fail(412, dst.getName() + " already exists");
        // The separator stops /a/b from moving into /a/b/x while still allowing a move to /a/bc.
        if (dst.getCanonicalPath().startsWith(src.getCanonicalPath() + File.separator))
            return fail(403, "Cannot move a folder into itself");
        // renameTo can fail, for example across storage volumes; the fallback of copying and then
        // deleting covers that case.
        if (!src.renameTo(dst)) {
            copyRecursive(src, dst);
            deleteRecursive(src);
        }
        return Integer.valueOf(201);
    }
}
