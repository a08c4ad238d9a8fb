/*
 * Subclasses implement work and signal a handled failure by returning fail(code, message); a
 * non-null errorMessage is what makes onPostExecute call onError instead of onResult. The static
 * helpers copyFile, copyRecursive and deleteRecursive are shared by the copy, move and delete
 * tasks. Each instance holds its own error state, which fits AsyncTask's rule of one execution per
 * instance.
 */
package info.bralenor.files.dav.commands.tasks;

import android.os.AsyncTask;

import info.bralenor.files.callback.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common part of the local file tasks: runs work() in the background and reports its result, or
 * the error it set, to the callback on the UI thread.
 */
abstract class FileTask extends AsyncTask<String, Integer, Object> {

    protected final ResultCallback callback;
    /**
     * Set by fail; 0 means no error yet.
     */
    protected int errorCode = 0;
    protected String errorMessage = null;

    FileTask(ResultCallback callback) {
        this.callback = callback;
    }

    protected abstract Object work(String[] params) throws IOException;

    @Override
    protected Object doInBackground(String... params) {
        try {
            return work(params);
        } catch (IOException | RuntimeException e) {
            // An exception thrown after fail keeps that code, and otherwise the code is 500; a
            // null exception message becomes an empty string.
            fail(errorCode != 0 ? errorCode : 500, e.getMessage());
            return null;
        }
    }

    protected Object fail(int code, String message) {
        errorCode = code;
        // Never left null here, so even a failure with no message is reported as an error.
        errorMessage = message != null ? message : "";
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback == null) return;
        if (errorMessage != null) callback.onError(errorCode, errorMessage);
        else callback.onResult(result);
    }

    @Override
    protected void onCancelled(Object result) {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so neither onResult nor
        // onError is reached.
        if (callback != null) callback.onCancelled("");
    }

    static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    static void copyRecursive(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // An existing destination folder is merged into rather than refused.
            if (!dst.exists() && !dst.mkdirs()) throw new IOException("Cannot create " + dst);
            File[] children = src.listFiles();
            if (children != null)
                for (File child : children) copyRecursive(child, new File(dst, child.getName()));
        } else {
            copyFile(src, dst);
        }
    }

    static boolean deleteRecursive(File f) {
        // Children are deleted first because a folder must be empty to be deleted; their results
        // are ignored and only the final delete decides the result.
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null)
            for (File child : children) deleteRecursive(child);
        return f.delete();
    }
}
