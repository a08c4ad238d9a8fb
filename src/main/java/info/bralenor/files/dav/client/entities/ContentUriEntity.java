/*
 * Request body read from a content provider: the length comes from an asset file descriptor and
 * the bytes from an input stream, both opened through the Context's ContentResolver, while
 * ProgressEntity does the copying and the progress posting.
 */
package info.bralenor.files.dav.client.entities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a content:// URI as request body and posts the percent sent (arg1, obj = name).
 */
public class ContentUriEntity extends ProgressEntity {

    private final Uri uri;
    private final Context context;

    public ContentUriEntity(String contentUri, String mimeType, Handler progress, Context ctx) {
        // The progress name is the URI's last path segment, which is null when the URI has no
        // path.
        super(mimeType, progress, Uri.parse(contentUri).getLastPathSegment());
        this.uri = Uri.parse(contentUri);
        this.context = ctx;
    }

    @Override
    public long getContentLength() {
        try {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            // -1 marks the length as unknown; ProgressEntity then reports 0 percent throughout.
            if (fd == null) return -1;
            long length = fd.getLength();
            fd.close();
            return length;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
    }
}
