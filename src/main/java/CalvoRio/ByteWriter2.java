/*
 * Sink that accepts part of a byte array, given by offset and length.
 */
package CalvoRio;

public abstract interface ByteWriter2
{
  public abstract void write(byte[] buffer, int offset, int length);
}
