/*
 * Output stream that buffers written bytes and sends each completed line to Logger.error under the
 * tag given at construction.
 */
package info.bralenor.files.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {
    private String tag;

    private ByteArrayOutputStream buffer;

    public LogOutputStream(String tag) {
      buffer = new ByteArrayOutputStream();
      this.tag = tag;
    }

    @Override
    public void write(int b) {
        // The newline itself is dropped; trailing bytes without one stay buffered.
        if (b == '\n') {
          String line= new String(buffer.toByteArray());
          Logger.error(tag, line);
          buffer = new ByteArrayOutputStream();
        } else {
          buffer.write(b);
        }
    }
}
