package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input with a known length and a current position, both counted in bytes from its own start,
 * that can be read as a plain InputStream.
 */
interface SeekableInput
{
	long getPosition();

	long getLength();

	void close() throws IOException;

	InputStream toStream();
}
