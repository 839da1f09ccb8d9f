package CalvoRio;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes byte data to strings using a specified character set.
 */
public final class CharsetTextDecoder {
	/**
	 * Trailing bytes from the last call that do not yet form a complete character. They are
	 * prepended to the next input.
	 */
	private byte[] pendingBytes;
	private CharBuffer charBuffer;
	private CharsetDecoder decoder;
	private CharConsumer sink;
	private char replacementChar;

	private static final char REPLACEMENT_CHAR = 0xFFFD;

	/**
	 * Construct a new @CharsetTextDecoder using the specified character set
	 * and a buffer size of 4096.
	 * @param charsetName Java-compatible character set name (cp437, etc.) or
	 * encoding name (UTF-8, etc.) or alias (csWindows31J, etc. as reported
	 * by names() in Charset). Some charsets may not be available on certain
	 * platforms. This can be determined by checking names() or available
	 * in @Charset.
	 * @param sink A destination for the decoded strings.
	 */
	public CharsetTextDecoder(String charsetName, CharConsumer sink) {
		this(4096, charsetName, null, sink);
	}

	/**
	 * Construct a new @CharsetTextDecoder using the UTF-8 encoding and the
	 * specified buffer size.
	 * @param bufferSize Size of the internal character buffer.
	 * @param sink A destination for the decoded strings.
	 */
	public CharsetTextDecoder(int bufferSize, CharConsumer sink) {
		this(bufferSize, "utf-8", null, sink);
	}

	/**
	 * Construct a new @CharsetTextDecoder using the specified buffer size and
	 * character set.
	 * @param bufferSize Size of the internal character buffer.
	 * @param charsetName Java-compatible character set name (cp437, etc.) or
	 * encoding name (UTF-8, etc.) or alias (csWindows31J, etc. as reported
	 * by names() in Charset). Some charsets may not be available on certain
	 * platforms. This can be determined by checking names() or available
	 * in @Charset.
	 * @param sink A destination for the decoded strings.
	 */
	public CharsetTextDecoder(int bufferSize, String charsetName, CharConsumer sink) {
		this(bufferSize, charsetName, null, sink);
	}

	/**
	 * Construct a new @CharsetTextDecoder using the specified buffer size and
	 * character set.
	 * @param bufferSize Size of the internal character buffer.
	 * @param charsetName Java-compatible character set name (cp437, etc.) or
	 * encoding name (UTF-8, etc.) or alias (csWindows31J, etc. as reported
	 * by names() in Charset). Some charsets may not be available on certain
	 * platforms. This can be determined by checking names() or available
	 * in @Charset.
	 * @param replacementCharacter String to use as a replacement for invalid
	 * data. If null or empty, no replacement is attempted and the operation
	 * will fail.
	 * @param sink A destination for the decoded strings.
	 */
	public CharsetTextDecoder(int bufferSize, String charsetName, String replacementCharacter, CharConsumer sink) {
		this.charBuffer = CharBuffer.allocate(bufferSize);
		// Charset.forName throws when the charset name is unknown or not supported.
		this.decoder = Charset.forName(charsetName).newDecoder();

		// With no replacement, bad input raises a CharacterCodingException, which is rethrown as
		// EvaluationException.
		if (StringUtil2.isEmpty(replacementCharacter)) {
			this.decoder.onMalformedInput(CodingErrorAction.REPORT);
			this.decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
		else {
			this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
			this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			this.decoder.replaceWith(replacementCharacter);
		}

		// Only for UTF-8 with a replacement: every U+FFFD in the decoded output is written as the
		// first character of the replacement.
		if (StringUtil2.nameEquals(charsetName, "utf-8")
			&& !StringUtil2.isEmpty(replacementCharacter))
			replacementChar = replacementCharacter.charAt(0);

		this.decoder.reset();
		this.sink = sink;
	}

	/**
	 * Decode bytes from an array of bytes (unsigned) to characters. This
	 * function can be called multiple times with data in pieces or
	 * packets.
	 * @param input Input as an array of each byte.
	 * @param offset Starting offset in the input array.
	 * @param length Number of bytes to process from the input array.
	 * @throws EvaluationException
	 */
	public void decodeBytes(
		byte[] input,
		int offset,
		int length) throws Exception {

		try {
			ByteBuffer byteBuffer = null;

			if (null != pendingBytes) {
				int previousByteCount = pendingBytes.length;
				byteBuffer = ByteBuffer.allocate(previousByteCount + length);
				byteBuffer.put(pendingBytes);
				byteBuffer.put(input, offset, length);
				byteBuffer.rewind();
			}
			else {
				byteBuffer = ByteBuffer.wrap(input, offset, length);
			}

			CoderResult coderResult = null;

			do {
				charBuffer.clear();
				// endOfInput is false, so a multibyte sequence split across packets stays unread
				// instead of being treated as malformed. For example, if a packet ends after the
				// first 2 of the 3 UTF-8 bytes of '€', those 2 bytes are kept for the next call.
				coderResult = decoder.decode(byteBuffer, charBuffer, false);

				if (coderResult.isError())
					coderResult.throwException();

				writeChars();
			}
			while (!coderResult.isUnderflow());

			// The unread bytes are copied out, so a wrapped caller's array is left as it was.
			if (byteBuffer.remaining() > 0) {
				pendingBytes = new byte[byteBuffer.remaining()];
				byteBuffer.get(pendingBytes);
			}
			else
				pendingBytes = null;

		} catch (CharacterCodingException e) {
			throw new EvaluationException("TextDecoder", "Unable to translate bytes " +
				"from specified code page using encoding " + decoder.charset().name(), e);
		}
	}

	/**
	 * Finish decoding and write any pending characters to sink.
	 * @throws EvaluationException
	 */
	public void finish() throws Exception {
		flush(false);
	}

	/**
	 * Finish decoding and write any pending characters to sink.
	 * @param ignorePendingBytes If true, any unprocessed bytes remaining in
	 * the byte queue will be removed without attempting to be processed.
	 * @throws EvaluationException
	 */
	public void flush(boolean ignorePendingBytes) throws Exception {

		charBuffer.clear();

		try {
			if (!ignorePendingBytes) {

				CoderResult coderResult = null;
				ByteBuffer byteBuffer = null;

				if (null != pendingBytes)
					byteBuffer = ByteBuffer.wrap(pendingBytes);
				else
					byteBuffer = ByteBuffer.allocate(0);

				// endOfInput is now true, so leftover bytes that do not form a character count as
				// malformed. They raise an error, or are replaced when a replacement is set.
				coderResult = decoder.decode(byteBuffer, charBuffer, true);

				if (!coderResult.isUnderflow())
					coderResult.throwException();

				writeChars();
				pendingBytes = null;

				charBuffer.clear();
				// Writes out any state a stateful charset still holds.
				coderResult = decoder.flush(charBuffer);

				if (!coderResult.isUnderflow())
					coderResult.throwException();

				writeChars();
			}
			else
				pendingBytes = null;

			// Reset so the decoder can start a new stream.
			decoder.reset();
		} catch (CharacterCodingException e) {
			throw new EvaluationException("TextDecoder", "Unable to translate bytes " +
				"from specified code page using encoding " + decoder.charset().name(), e);
		}
	}

	private boolean hasReplacement() {
		// A char field defaults to 0, so 0 means no replacement character was set.
		return replacementChar != 0;
	}

	/**
	 * Writes the buffered chars to the sink and empties the buffer. Without a sink, the decoded
	 * chars are dropped.
	 */
	private void writeChars() throws Exception {
		charBuffer.flip();

		if (sink != null && charBuffer.remaining() > 0) {
			char[] charBuf = charBuffer.array();
			int offset = charBuffer.arrayOffset();
			int length = charBuffer.remaining();

			for (int i = 0; hasReplacement() && i < length; i++) {
				if (charBuf[i + offset] == REPLACEMENT_CHAR)
					charBuf[i + offset] = replacementChar;
			}

			sink.write(charBuf, offset, length);
		}

		charBuffer.clear();
	}
}
