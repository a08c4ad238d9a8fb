/*
 * Base for upload bodies: subclasses supply the length and a fresh InputStream, and writeTo copies
 * that stream to the connection in 8 KB chunks while posting integer percentages to an optional
 * Handler.
 */
package info.bralenor.files.dav.client.entities;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Repeatable streamed request body that reports the percent written to a Handler.
 */
abstract class ProgressEntity extends AbstractHttpEntity {

    private final Handler progress;
    private final String name;

    ProgressEntity(String mimeType, Handler progress, String name) {
        setContentType(mimeType);
        this.progress = progress;
        this.name = name;
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because every writeTo opens a new stream through getContent, so the body can
        // be sent again.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = getContentLength();
        InputStream in = getContent();
        try {
            byte[] buf = new byte[8192];
            long sent = 0;
            int last = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sent += len;
                // With a total of 20000 bytes this gives 40 after the first 8192-byte chunk, 81
                // after the second and 100 at the end; an unknown or zero total keeps it at 0.
                int percent = total > 0 ? (int) (sent * 100 / total) : 0;
                // A message goes out only when the percentage changes; because last starts at -1,
                // the first chunk always reports.
                if (percent != last && progress != null) {
                    last = percent;
                    Message msg = progress.obtainMessage();
                    msg.arg1 = percent;
                    msg.obj = name;
                    progress.sendMessage(msg);
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
