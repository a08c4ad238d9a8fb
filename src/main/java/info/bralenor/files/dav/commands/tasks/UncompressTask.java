/*
 * Background extraction: params[0] is the archive and params[1] is the output folder. The
 * extension alone picks the extractor, and this task also serves as the ProgressListener that
 * forwards progress to the Handler.
 */
package info.bralenor.files.dav.commands.tasks;

import android.os.Handler;
import android.os.Message;

import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.ProgressListener;
import info.bralenor.files.utils.ZipArchiver;
import info.bralenor.files.utils.RarExtractor;

import java.io.IOException;

/**
 * Extracts a .rar (RarExtractor, junrar) or .zip (ZipArchiver) archive into outputDir/base name,
 * posting progress Messages (arg1 = total, what = done, arg2 = percent) to the handler.
 */
public class UncompressTask extends FileTask implements ProgressListener {

    private final Handler progressHandler;

    public UncompressTask(ResultCallback callback, Handler progressHandler) {
        super(callback);
        this.progressHandler = progressHandler;
    }

    @Override
    public void onProgress(String name, int total, int done, int percent) {
        if (progressHandler != null) {
            Message msg = progressHandler.obtainMessage(done, total, percent);
            progressHandler.sendMessage(msg);
        }
    }

    @Override
    protected Object work(String[] params) throws IOException {
        String dir;
        // Lower-casing makes the test case-insensitive, so "A.RAR" also takes the RAR path; any
        // other name is treated as a zip.
        if (params[0].toLowerCase().endsWith(".rar"))
            dir = new RarExtractor(this, this).extract(params[0], params[1]);
        else
            dir = new ZipArchiver().extract(params[0], params[1]);
        // A null folder from either extractor is the only failure signal checked here.
        if (dir == null) return fail(500, "Cannot extract the archive");
        // A final report of 1 of 1 at 100 percent is sent so the receiver always sees completion,
        // whatever the extractor last reported.
        onProgress("", 1, 1, 100);
        return Integer.valueOf(201);
    }
}
