/*
 * Background delete of params[0], returning 204 on success.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file or a folder with its contents.
 */
public class DeleteTask extends FileTask {

    public DeleteTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File target = new File(params[0]);
        if (!target.exists()) return fail(404, target.getName() + " not found");
        // The children's results are not checked, but a folder that still has entries cannot be
        // deleted, so any failure below makes the top delete fail and gives 500.
        if (!deleteRecursive(target)) return fail(500, "Cannot delete " + target.getName());
        return Integer.valueOf(204);
    }
}
