/*
 * Turns a Properties object into an in-memory stream of its text form. The entries are written
 * with Properties.store into a byte buffer, and a reader stream is returned over those bytes.
 */
package info.bralenor.files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesSerializer {
    private PropertiesSerializer() {
    }

    public static InputStream serialize(Properties props) {
        ByteArrayOutputStream output = null;
        InputStream is = null;
        try {
            output = new ByteArrayOutputStream();
            // store writes a comment header line and a timestamp line before the entries.
            props.store(output, "");
            is = new ByteArrayInputStream(output.toByteArray());
        } catch (Exception e) {
            // The failure is only printed, and is not passed on to the caller.
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception ignored) {
            }
        }

        // Null when store threw, so callers must check before reading.
        return is;
    }
}
