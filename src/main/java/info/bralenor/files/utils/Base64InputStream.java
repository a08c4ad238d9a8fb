package info.bralenor.files.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link Base64InputStream} will read <code>data</code> from another <tt>InputStream</tt>,
 * given in the constructor, and encode/decode to/from Base64 notation on the fly.
 */
public class Base64InputStream extends FilterInputStream {

	private boolean breakLines; // Break lines at less than 80 characters
	private int options; // Record options used to create the stream.

	private boolean encoding;
	private int bufferSize; // 4 when encoding, else 3
	private byte[] buffer; // Small buffer holding converted data
	private int bufferPos; // Current index into buffer space
	private int bufferLength; // Length of buffer space
	private int lineLength;
	private byte[] decodeTable; // Local copy avoids method call


	/**
	 * Constructs a {@link Base64InputStream} in DECODE mode from an InputStream.
	 * 
	 * @param in the <tt>InputStream</tt> from which to read data
	 */
	public Base64InputStream(InputStream in) {
		this(in, 0);
	} // end constructor


	/**
	 * Constructs a {@link Base64InputStream} in either DECODE or ENCODE mode from an InputStream.
	 * 
	 * @param in      the <tt>InputStream</tt> from which to read data
	 * @param options Specified options
	 */
	public Base64InputStream(InputStream in, int options) {
		super(in);
		this.options = options; // Record for later
		// Option bit 8 enables line breaks. Bit 1 (encoding here) makes the stream encode; without
		// it the stream decodes.
		this.breakLines = (options & 8) > 0;
		this.encoding = ((options & 1) > 0);
		this.bufferSize = this.encoding ? 4 : 3;
		this.buffer = new byte[bufferSize];
		// -1 marks the buffer as empty, so the next read refills it from the underlying stream.
		this.bufferPos = -1;
		this.lineLength = 0;
		this.decodeTable = Base64Util.getDecodeTable(options);
	} // end constructor


	/**
	 * Reads enough of the input stream to convert
	 * to/from Base64 and returns the next byte.
	 * 
	 * @return the next byte, or -1 at end of stream
	 * @throws IOException
	 */
	@Override
    public int read() throws IOException {
		// Do we need to get data?
		if (bufferPos < 0) {

			// A short final group of 1 or 2 bytes is still encoded into four characters.
			if (encoding) { // encode three raw bytes into four
				byte[] b3 = new byte[3];
				int numBinaryBytes = 0;
				for (int i = 0; i < 3; i++) {
					int b = in.read();

					// If end of stream, b is -1.
					if (b >= 0) {
						b3[i] = (byte) b;
						numBinaryBytes++;
					} else {
						break; // out of for loop
					} // end else: end of stream
				} // end for: each needed input byte

				if (numBinaryBytes > 0) {
					Base64Util.encode(b3, 0, numBinaryBytes,
							buffer, 0, this.options);
					bufferPos = 0;
					bufferLength = 4;
				} else {
					return -1; // Must be end of stream
				} // end else: got data
			} else {
				// Decode four meaningful characters.
				byte[] b4 = new byte[4];
				int i;
				for (i = 0; i < 4; i++) {
					// Read four "meaningful" bytes:
					int b;
					// Bytes whose table entry is -5 or lower are skipped. The index keeps only 7
					// bits, so 0xC1 looks up entry 0x41.
					do {
						b = in.read();
					} while (b >= 0 && decodeTable[b & 0x7f] <= -5);

					if (b < 0) { // Reads a -1 if end of stream
						break; // out of for loop
					} // end if: end of data

					b4[i] = (byte) b;
				} // end for: each needed input byte

				// Only a full group of four characters decodes. Zero characters at end of input is
				// a clean end; 1 to 3 means bad padding.
				if (i == 4) {
					// decode returns the byte count, at most 3, which limits how much of the
					// buffer is handed out.
					bufferLength = Base64Util.decode(b4, 0, buffer, 0, options);
					bufferPos = 0;
				} // end if: got four characters
				else if (i == 0) {
					return -1;
				} // end else if: also padded correctly
				else {
					// Must have broken out from above.
					throw new IOException("Improperly padded Base64 input.");
				} // end
			} // end else: decoding

		} // end else: get data

		// Got data?
		if (bufferPos >= 0) {
			// End of relevant data?
			if (bufferPos >= bufferLength) {
				return -1;
			}

			// Only when encoding with breakLines set, a newline is returned after 76 characters.
			// The pending byte then comes on the next call.
			if (encoding && breakLines && lineLength >= 76) {
				lineLength = 0;
				return '\n';
			} else {
				lineLength++; // This isn't important when decoding
				               // but throwing an extra "if" seems
				               // just as wasteful.

				int b = buffer[bufferPos++];

				// The buffer counts as used up only at bufferSize. A shorter group leaves
				// bufferPos at bufferLength, so every later read returns -1 without touching the
				// source.
				if (bufferPos >= bufferSize) {
					bufferPos = -1;
				} // end if: end of output buffer

				// This is how you "cast" a byte that's
				// intended to be unsigned.
				return b & 0xFF;
			} // end else: get next byte
		} // end if: bufferPos >= 0

		// Else error
		else {
			throw new IOException("Error in Base64 code reading stream.");
		} // end else
	} // end read


	/**
	 * Calls {@link #read()} repeatedly until the end of stream is reached or
	 * <var>len</var> bytes are read. Returns number of bytes read into array
	 * or -1 if end of stream is encountered.
	 * 
	 * @param dest  array to hold values
	 * @param off   offset for array
	 * @param len   max number of bytes to read into array
	 * @return bytes read into array or -1 if end of stream is encountered.
	 * @throws IOException
	 */
	@Override
    public int read(byte[] dest, int off, int len) throws IOException {
		int i;
		int b;
		// Returns -1 only when the very first byte is end of stream; otherwise it returns the
		// count read. len 0 returns 0.
		for (i = 0; i < len; i++) {
			b = read();

			if (b >= 0) {
				dest[off + i] = (byte) b;
			} else if (i == 0) {
				return -1;
			} else {
				// Return on end of file
				break; // <<< IN LOOP
			} // end else break
		} // end for i
		return i;
	} // end read

}
