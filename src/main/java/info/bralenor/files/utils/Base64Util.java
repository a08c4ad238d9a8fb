/*
 * Converts between bytes and Base64 text in quanta of three bytes to four characters. The encode
 * overloads write one quantum into a caller's buffer, and encode(byte[]) loops them over the whole
 * input. decode maps each character through a 128-entry table built for the chosen alphabet and
 * rebuilds up to three bytes; decode(String) feeds it groups of four non-space characters.
 */
package info.bralenor.files.utils;

import java.util.Arrays;

/**
 * Base64 (RFC 4648) helpers used for the Basic authorization header and by the Base64 streams.
 * Option bit 16 selects the URL-safe alphabet.
 */
public class Base64Util {

    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
    private static final byte PAD = '=';
    /**
     * The table markers are negative so they never collide with character values 0..63; decode
     * treats any negative value as an error.
     */
    private static final byte WHITE_SPACE = -5;
    private static final byte EQUALS_SIGN = -1;
    private static final byte INVALID = -9;

    private static byte[] getAlphabet(int options) {
        return (options & 16) != 0 ? URL_SAFE : STANDARD;
    }

    /**
     * Value of each 7-bit character: 0..63, -1 for '=', -5 for white space, -9 otherwise.
     */
    public static byte[] getDecodeTable(int options) {
        byte[] table = new byte[128];
        Arrays.fill(table, INVALID);
        byte[] alphabet = getAlphabet(options);
        // Each alphabet byte indexes its own position, e.g. table['A'] = 0 and table['/'] = 63 in
        // the standard alphabet.
        for (int i = 0; i < alphabet.length; i++) table[alphabet[i]] = (byte) i;
        table[' '] = table['\t'] = table['\n'] = table['\r'] = table['\f'] = WHITE_SPACE;
        table[PAD] = EQUALS_SIGN;
        return table;
    }

    /** Encodes numSigBytes (1..3) of threeBytes into the four bytes of b4 and returns b4. */
    public static byte[] encode(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        encode(threeBytes, 0, numSigBytes, b4, 0, options);
        return b4;
    }

    /** Encodes numSigBytes (1..3) of source at srcOffset into four bytes of destination. */
    public static byte[] encode(byte[] source, int srcOffset, int numSigBytes, byte[] destination, int destOffset, int options) {
        byte[] alphabet = getAlphabet(options);
        // Shifting left by 24 and then unsigned right drops the sign extension of negative bytes
        // and puts each byte in its 8-bit slot. For example, "Man" (77, 97, 110) gives 0x4D616E,
        // whose top six bits are 19 and map to 'T'; the whole quantum encodes as "TWFu".
        int inBuff = (numSigBytes > 0 ? ((source[srcOffset] << 24) >>> 8) : 0)
                | (numSigBytes > 1 ? ((source[srcOffset + 1] << 24) >>> 16) : 0)
                | (numSigBytes > 2 ? ((source[srcOffset + 2] << 24) >>> 24) : 0);
        destination[destOffset] = alphabet[(inBuff >>> 18) & 0x3f];
        destination[destOffset + 1] = alphabet[(inBuff >>> 12) & 0x3f];
        // Fewer than three input bytes leave the tail as padding, so a lone 'M' encodes as "TQ==".
        destination[destOffset + 2] = numSigBytes > 1 ? alphabet[(inBuff >>> 6) & 0x3f] : PAD;
        destination[destOffset + 3] = numSigBytes > 2 ? alphabet[inBuff & 0x3f] : PAD;
        return destination;
    }

    /** Decodes four characters of source into up to three bytes of destination; returns the byte count. */
    public static int decode(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        byte[] table = getDecodeTable(options);
        int b0 = table[source[srcOffset] & 0x7f], b1 = table[source[srcOffset + 1] & 0x7f];
        if (b0 < 0 || b1 < 0) throw new IllegalArgumentException("Invalid Base64 data");
        int out = (b0 << 18) | (b1 << 12);
        destination[destOffset] = (byte) (out >> 16);
        // Padding in the third position means one byte. For example, "TQ==" gives b0 19 and b1 16,
        // so out >> 16 is 77, which is 'M'.
        if (source[srcOffset + 2] == PAD) return 1;
        int b2 = table[source[srcOffset + 2] & 0x7f];
        if (b2 < 0) throw new IllegalArgumentException("Invalid Base64 data");
        out |= b2 << 6;
        destination[destOffset + 1] = (byte) (out >> 8);
        if (source[srcOffset + 3] == PAD) return 2;
        int b3 = table[source[srcOffset + 3] & 0x7f];
        if (b3 < 0) throw new IllegalArgumentException("Invalid Base64 data");
        destination[destOffset + 2] = (byte) (out | b3);
        return 3;
    }

    public static String encode(byte[] data) {
        // Every started group of three bytes becomes four characters, e.g. 4 bytes give (4 + 2) /
        // 3 * 4 = 8.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        for (int i = 0, j = 0; i < data.length; i += 3, j += 4)
            encode(data, i, Math.min(3, data.length - i), out, j, 0);
        return new String(out);
    }

    public static byte[] decode(String s) {
        byte[] table = getDecodeTable(0);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] group = new byte[4];
        byte[] out = new byte[3];
        int n = 0;
        for (byte b : s.getBytes()) {
            // White space anywhere is skipped, so line-wrapped input decodes the same as a single
            // line.
            if (table[b & 0x7f] == WHITE_SPACE) continue;
            group[n++] = b;
            if (n == 4) {
                bytes.write(out, 0, decode(group, 0, out, 0, 0));
                n = 0;
            }
        }
        return bytes.toByteArray();
    }
}
