package CalvoRio;

import java.io.EOFException;
import java.nio.ByteBuffer;

/**
 * Reads integers and byte runs from an in-memory block, in big-endian (network) order. Reading
 * past the end is an EOFException.
 */
public class BinaryReader {
  private final ByteBuffer buffer;

  public BinaryReader(byte[] data) {
    this.buffer = ByteBuffer.wrap(data);
  }

  public int readShort() throws EOFException {
    need(2);
    return buffer.getShort();
  }

  public int readInt() throws EOFException {
    need(4);
    return buffer.getInt();
  }

  public byte[] readBytes(int count) throws EOFException {
    need(count);
    byte[] bytes = new byte[count];
    buffer.get(bytes);
    return bytes;
  }

  public void skip(int count) throws EOFException {
    need(count);
    buffer.position(buffer.position() + count);
  }

  public boolean hasRemaining() {
    return buffer.hasRemaining();
  }

  private void need(int count) throws EOFException {
    if (count < 0 || count > buffer.remaining()) {
      throw new EOFException("Need " + count + " bytes at " + buffer.position() + ", " + buffer.remaining() + " left");
    }
  }
}
