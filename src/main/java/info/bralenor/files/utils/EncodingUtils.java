/*
 * Builds the character sets and the encoder that escape URLs for HTTP requests. charSet gives each
 * public set the letters, digits and -._~ plus its own extra characters. encode walks the URL by
 * code point, copies safe ASCII characters as they are, and turns everything else into %XX bytes
 * of the chosen charset. encodeUrl only forwards to encode.
 */
package info.bralenor.files.utils;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Percent-encoding of whole absolute URLs: scheme, host and port are kept, every character of the
 * rest that is not in the given safe set is written as %XX of its bytes in the charset.
 */
public class EncodingUtils {

    public static final BitSet SAFE_CHARS = charSet("/");
    public static final BitSet SAFE_PATH_CHARS = charSet("/:@!$&'()*+,;=");
    /**
     * PATH_SAFE_CHARS and PATH_SET are the same BitSet object as SAFE_PATH_CHARS, so a change to
     * one shows in all three.
     */
    public static final BitSet PATH_SAFE_CHARS = SAFE_PATH_CHARS;
    public static final BitSet PATH_SET = SAFE_PATH_CHARS;
    public static final BitSet SAFE_URI_CHARS = charSet("/:@!$&'()*+,;=?");
    public static final BitSet QUERY_SET = charSet("/?=&");

    private static BitSet charSet(String extra) {
        BitSet set = new BitSet(128);
        for (char c = 'a'; c <= 'z'; c++) set.set(c);
        for (char c = 'A'; c <= 'Z'; c++) set.set(c);
        for (char c = '0'; c <= '9'; c++) set.set(c);
        for (char c : "-._~".toCharArray()) set.set(c);
        for (char c : extra.toCharArray()) set.set(c);
        return set;
    }

    /**
     * @param spaceAsPlus write a space as "+" instead of "%20"
     */
    public static String encode(String url, String charset, BitSet safe, boolean spaceAsPlus)
            throws UnsupportedEncodingException {
        if (url == null) throw new IllegalArgumentException("No URL");
        int start = 0;
        int scheme = url.indexOf("://");
        if (scheme > 0) {
            int slash = url.indexOf('/', scheme + 3);
            start = slash < 0 ? url.length() : slash;
        }
        StringBuilder out = new StringBuilder(url.substring(0, start));
        for (int i = start; i < url.length(); ) {
            int cp = url.codePointAt(i);
            i += Character.charCount(cp);
            if (cp < 128 && safe.get(cp)) {
                out.append((char) cp);
            } else if (cp == ' ' && spaceAsPlus) {
                out.append('+');
            } else {
                // Each byte is masked to two hex digits, so negative bytes work: "é" in UTF-8
                // gives "%C3%A9". A '%' is in no set, so an already escaped URL is escaped again.
                for (byte b : new String(Character.toChars(cp)).getBytes(charset))
                    out.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                            .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            }
        }
        return out.toString();
    }

    public static String encodeUrl(String url, String charset, BitSet safe, boolean spaceAsPlus)
            throws UnsupportedEncodingException {
        return encode(url, charset, safe, spaceAsPlus);
    }
}
