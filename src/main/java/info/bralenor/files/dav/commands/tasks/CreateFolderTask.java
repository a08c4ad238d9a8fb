/*
 * Background creation of params[0], reporting 201 on success; setCreateFile must be called before
 * execute, since work reads the flag on the background thread.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

/**
 * Creates a folder (with its parents) or, after setCreateFile(), an empty file.
 */
public class CreateFolderTask extends FileTask {

    private boolean createFile = false;

    public CreateFolderTask(ResultCallback callback) {
        super(callback);
    }

    public void setCreateFile() {
        this.createFile = true;
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File target = new File(params[0]);
        // An existing target of either kind yields 405 and is left untouched.
        if (target.exists()) return fail(405, target.getName() + " already exists");
        if (createFile) {
            File parent = target.getParentFile();
            // The result of the parents' mkdirs is not checked; a missing parent shows up as
            // createNewFile throwing IOException, which FileTask reports as 500.
            if (parent != null) parent.mkdirs();
            if (!target.createNewFile()) return fail(500, "Cannot create " + target.getName());
        } else if (!target.mkdirs()) {
            return fail(500, "Cannot create " + target.getName());
        }
        return Integer.valueOf(201);
    }
}
