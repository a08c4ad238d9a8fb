/*
 * Request body backed by a local file; ProgressEntity copies it and posts progress under the
 * file's name.
 */
package info.bralenor.files.dav.client.entities;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a local file as request body and posts the percent sent (arg1, obj = file name).
 */
public class FileUploadEntity extends ProgressEntity {

    private final File file;

    public FileUploadEntity(File file, String mimeType, Handler progress) {
        super(mimeType, progress, file.getName());
        this.file = file;
    }

    @Override
    public long getContentLength() {
        // A missing file gives 0 here, so progress stays at 0, while getContent then throws
        // FileNotFoundException.
        return file.length();
    }

    @Override
    public InputStream getContent() throws IOException {
        return new FileInputStream(file);
    }
}
