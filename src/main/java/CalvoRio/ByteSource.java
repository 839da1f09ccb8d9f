package CalvoRio;

/**
 * Bytes read by index, such as the contents of a buffer, for BaseEncoder to encode.
 */
public interface ByteSource
{
    Byte byteAt(int index);
}
