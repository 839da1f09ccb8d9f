/*
 * Turns HPACK header text into Huffman-coded bytes and back through Jetty's coder, and reports
 * either failure as a ConfigException of code 1 whose message starts with COMPRESSION_ERROR.
 */
package CalvoRio;

import java.nio.ByteBuffer;
import org.eclipse.jetty.http.compression.EncodingException;
import org.eclipse.jetty.http.compression.HuffmanDecoder;
import org.eclipse.jetty.http.compression.HuffmanEncoder;

/**
 * The HPACK Huffman code (RFC 7541 Appendix B), done by Jetty's HTTP library.
 */
class HuffmanCodec {
	public static byte[] encode(String text) {
		// A negative count is taken as text this code cannot hold.
		int length = HuffmanEncoder.octetsNeeded(text);
		if (length < 0) {
			throw new ConfigException(1, "COMPRESSION_ERROR: the header text cannot be Huffman coded");
		}
		// The buffer is sized to the exact count, so array() returns only the coded bytes.
		ByteBuffer buffer = ByteBuffer.allocate(length);
		HuffmanEncoder.encode(buffer, text);
		return buffer.array();
	}

	public static String decode(byte[] data) {
		HuffmanDecoder decoder = new HuffmanDecoder();
		// The whole array is one coded string.
		decoder.setLength(data.length);
		try {
			return decoder.decode(ByteBuffer.wrap(data));
		} catch (EncodingException e) {
			throw new ConfigException(1, "COMPRESSION_ERROR: " + e.getMessage());
		}
	}
}
