package info.bralenor.files.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A Base64OutputStream will write data to another <tt>OutputStream</tt>,
 * given in the constructor, and encode/decode to/from Base64 notation on the fly.
 */
public class Base64OutputStream extends FilterOutputStream {
	/**
	 * Maintains related options 
	 */
	private int options;
	private boolean breakLines; // Break lines at 76 characters
	
	private boolean encoding;
	private int bufferSize;
	private byte[] buffer; // Space for buffering with a few bytes
	private int bufferPos; // Keep track of where we're at
	private int lineLength;
	private boolean suspended; // Don't let anything be written
	private byte[] decodeTable; // Local copy avoids method call
	private byte[] tmpBuffer; // Local buffers avoid constant allocation

	/**
	 * Constructs a Base64OutputStream in ENCODING mode.
	 * 
	 * @param out  the <tt>OutputStream</tt> to which data will be written.
	 */
	public Base64OutputStream(OutputStream out) {
		// Options 1 select encoding, so this constructor encodes.
		this(out, 1);
	} // end constructor

	/**
	 * Constructs a Base64OutputStream in either ENCODING or DECODING mode.
	 * 
	 * @param out      the <tt>OutputStream</tt> to which data will be written.
	 * @param options  Specified options.
	 */
	public Base64OutputStream(OutputStream out, int options) {
		super(out);
		this.breakLines = (options & 8) != 0;
		this.encoding        = (options & 1) != 0;
		// Encoding buffers 3 raw bytes per group; decoding buffers 4 characters.
		this.bufferSize      = encoding ? 3 : 4;
		this.buffer          = new byte[bufferSize];
		this.bufferPos       = 0;
		this.lineLength      = 0;
		this.suspended       = false;
		this.tmpBuffer       = new byte[4]; // Small buffer avoids allocation
		this.options         = options;
		// Holds the decode table. It is read only on the decoding path, to classify input
		// characters.
		this.decodeTable     = Base64Util.getDecodeTable(options);
	} // end constructor


	/**
	 * Writes the byte to the output stream after converting to/from Base64 notation.
	 * When encoding, bytes are buffered three at a time before the output stream
	 * actually gets a write() call.  When decoding, bytes are buffered four
	 * at a time.
	 * 
	 * @param theByte the byte to write
	 */
	@Override
    public void write(int theByte) throws IOException {
		// Encoding suspended?
		if (suspended) {
			// While suspended, bytes pass through with no buffering or line counting.
			this.out.write(theByte);
			return;
		} // end if: suspended

			if (encoding) { // buffer raw bytes and encode them
				buffer[bufferPos++] = (byte) theByte;
				if (bufferPos >= bufferSize) { // Enough to encode.
					out.write(Base64Util.encode(tmpBuffer, buffer, bufferSize, options));
					
					// Each group of 3 bytes yields 4 characters, so a break falls after 19 groups
					// (76 characters).
					lineLength += 4;
					if (breakLines && lineLength >= 76) {
						out.write('\n');
						lineLength = 0;
					} 
					bufferPos = 0;
				} 
			}     
			else if (decodeTable[theByte & 0x7f] > -5) { // Not white space
				buffer[bufferPos++] = (byte) theByte;
				if (bufferPos >= bufferSize) { // Enough to decode.
					// tmpBuffer has 4 bytes, which covers the at most 3 bytes one group decodes
					// to.
					int len = Base64Util.decode(buffer, 0, tmpBuffer, 0, options);
					out.write(tmpBuffer, 0, len);
					bufferPos = 0;
				} 
			} 
			else if (decodeTable[theByte & 0x7f] != -5) { 
				throw new IOException("Invalid character in Base64 data.");
			}
	}

	/**
	 * Calls {@link #write(int)} repeatedly until <var>len</var> 
	 * bytes are written.
	 * 
	 * @param theBytes array from which to read bytes
	 * @param off      offset for array
	 * @param len      max number of bytes to read into array
	 */
	@Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
		// Encoding suspended?
		if (suspended) {
			this.out.write(theBytes, off, len);
			return;
		} // end if: suspended

		for (int i = 0; i < len; i++) {
			// Each byte goes through write(int), so groups and line breaks carry across calls with
			// different arrays.
			this.write(theBytes[off + i]);
		} 
	} 

	/** 
	 * This pads the buffer without closing the stream.
	 */
	public void flushBuffer() throws IOException {
		// Only did this for encoding
		if (bufferPos > 0) {
			// When decoding, a partial buffer means the input length was not a multiple of four
			// characters.
			if (!encoding) {
				// Was automatically done for decoding.
				throw new IOException("Base64 input not properly padded.");
			}
			// Pads a 1- or 2-byte group out to four characters. lineLength is not advanced here.
			out.write(Base64Util.encode(tmpBuffer, buffer, bufferPos, options));
			bufferPos = 0;
		} // end if: buffer partially full
		
	} 

	/**
	 * Flushes and closes the stream.
	 */
	@Override
    public void close() throws IOException {
		// 1. Ensure that pending characters are written
		flushBuffer();

		// 2. Actually close the stream
		// Base class both flushes and closes.
		super.close();

		// After close, buffer and out are null, so any later write fails.
		buffer = null;
		out = null;
	} 

	/**
	 * Suspends encoding of the stream. May be helpful if you need to embed 
	 * a piece of base64-encoded data in a stream.
	 * 
	 * @throws IOException
	 */
	public void suspend() throws IOException {
		// The pending group is flushed first so raw bytes never land inside a half-encoded group.
		// This throws when decoding with a partial group.
		this.flushBuffer();
		this.suspended = true;
	} 

	/**
	 * Resumes encoding of the stream. May be helpful if you need to embed a piece of 
	 * base64-encoded data in a stream.
	 */
	public void resume() {
		this.suspended = false;
	}
}
