/*
 * Background zip task: params[0] is the file or folder to pack and params[1] is the output folder.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.ZipArchiver;

import java.io.File;
import java.io.IOException;

/**
 * Zips a file or folder into outputDir/name.zip (ZipArchiver).
 */
public class CompressTask extends FileTask {

    public CompressTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File zip = new File(params[1], StringUtil.getFileNameFromPath(params[0]) + ".zip");
        // Refuses with 412 rather than overwriting an existing archive.
        if (zip.exists()) return fail(412, zip.getName() + " already exists");
        new ZipArchiver().compress(params[0], params[1]);
        // Success is judged only by the archive existing afterwards; otherwise the task reports
        // 500.
        if (!zip.exists()) return fail(500, "Cannot create " + zip.getName());
        return Integer.valueOf(201);
    }
}
