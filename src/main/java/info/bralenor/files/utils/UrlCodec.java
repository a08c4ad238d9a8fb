/*
 * Decodes percent escapes by collecting each run of consecutive escapes into one byte buffer and
 * decoding that run with the given charset, so a character spread over several bytes decodes as a
 * whole.
 */
package info.bralenor.files.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-decoding of URLs; unlike URLDecoder a "+" stays a "+".
 */
public class UrlCodec {

    public static String decode(String s, String charset) throws UnsupportedEncodingException {
        // Null, or a string with no escape at all, is returned as the same instance.
        if (s == null || s.indexOf('%') < 0) return s;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%') {
                while (i < s.length() && s.charAt(i) == '%') {
                    // A % with fewer than two characters after it throws; non-hex digits make
                    // parseInt throw NumberFormatException.
                    if (i + 2 >= s.length()) throw new IllegalArgumentException("Incomplete escape in " + s);
                    bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 3;
                }
                // For example "%41%42x" gathers bytes 0x41 and 0x42 and appends "AB" in an
                // ASCII-compatible charset; the reset keeps them out of the next run.
                result.append(new String(bytes.toByteArray(), charset));
                bytes.reset();
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }
}
