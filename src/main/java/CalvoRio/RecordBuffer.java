package CalvoRio;

/**
 * ByteAccumulator used as a plain byte buffer: bytes are appended one at a time or as the first
 * len bytes of an array, and read back whole.
 */
public class RecordBuffer extends ByteAccumulator
{
  public void append(byte value)
  {
    appendByte(value);
  }

  public void append(byte[] data, int len)
  {
    appendBytesPrefix(data, len);
  }

  public int size()
  {
    return length();
  }

  public byte[] toArray()
  {
    return getBytes();
  }
}
