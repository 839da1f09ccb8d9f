package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes bit fields least significant bit first, as deflate packs them, onto a byte stream.
 */
class BitOutputStream
{
  private final OutputStream out;
  private int buffer;
  private int bitCount;

  public BitOutputStream(OutputStream out)
  {
    this.out = out;
  }

  // Appends the low count bits of value, lowest bit first.
  public void writeBits(int value, int count)
  {
    for (int i = 0; i < count; i++)
    {
      buffer |= ((value >>> i) & 1) << bitCount;
      if (++bitCount == 8)
        put();
    }
  }

  // Writes out a partly filled last byte, padded with zero bits.
  public void flush()
  {
    if (bitCount > 0)
      put();
  }

  private void put()
  {
    try
    {
      out.write(buffer);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
    buffer = 0;
    bitCount = 0;
  }
}
