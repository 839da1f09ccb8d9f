package CalvoRio;

/**
 * Receives length characters of buffer starting at offset (CharsetTextDecoder writes its decoded
 * text into one).
 */
public interface CharConsumer
{
	void write(char[] buffer, int offset, int length);
}
