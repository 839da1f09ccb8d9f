/*
 * Buffers appended bytes in a ByteQueue and serves them as an InputStream. readIndex marks the
 * last byte returned, or -1 before any read; reading past the end clears the buffer.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

class ByteBufferInputStream extends InputStream {
	private ByteQueue buffer = new ByteQueue();
	private int readIndex = -1;

	public ByteBufferInputStream() {
	}

	public void append(byte[] input) {
		buffer.append(input);
	}

	public void append(byte[] input, int offset, int length) {
		buffer.appendRange(input, offset, length);
	}

	/**
	 * Removes the bytes that have already been read from the buffer.
	 */
	public void discardReadBytes() {
		if (readIndex >= 0 && buffer.size() > 0) {
			buffer.removeRange(0, readIndex + 1);
			readIndex = -1;
		}
	}

	@Override
	public int read() throws IOException {
		readIndex++;

		if (readIndex < 0 || readIndex >= buffer.size()) {
			readIndex = -1;
			buffer.clear();
			return(-1);
		}

		// Masking turns a stored byte of -1 into 255, so only the end of the stream returns -1.
		return(((int)buffer.byteAt(readIndex)) & 0xff);
	}

	@Override
	public int available() throws IOException {
		if (readIndex < 0)
			return(buffer.size());

		// With 3 bytes buffered and two read, readIndex is 1, so 3 - 1 - 1 = 1 byte remains.
		return(buffer.size() - readIndex - 1);
	}

	@Override
	public void close() throws IOException {
		buffer.clear();
		readIndex = -1;
	}
}
