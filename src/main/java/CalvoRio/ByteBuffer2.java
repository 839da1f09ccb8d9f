package CalvoRio;

import java.util.Arrays;

/**
 * A growable byte buffer with one cursor: writes append at the end, reads take from the cursor.
 * Multi-byte integers are big-endian; a tag is a 16-bit id.
 */
class ByteBuffer2 {
  protected byte[] data;
  protected int count;
  protected int position;

  public ByteBuffer2() {
    this.data = new byte[64];
  }

  /**
   * A buffer holding bytes to be read from the start.
   */
  public ByteBuffer2(byte[] bytes) {
    this.data = bytes == null ? new byte[0] : bytes.clone();
    this.count = this.data.length;
  }

  private void ensure(int extra) {
    if (this.count + extra > this.data.length) {
      this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.count + extra));
    }
  }

  public void writeByte(int b) {
    ensure(1);
    this.data[this.count++] = (byte) b;
  }

  public void write(byte b) {
    writeByte(b);
  }

  public void write(byte[] b) {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int offset, int length) {
    ensure(length);
    System.arraycopy(b, offset, this.data, this.count, length);
    this.count += length;
  }

  public void writeBytes(byte[] b) {
    write(b);
  }

  public void writeShort(int v) {
    writeByte(v >>> 8);
    writeByte(v);
  }

  public void writeInt(int v) {
    writeShort(v >>> 16);
    writeShort(v);
  }

  public void writeTag(int id) {
    writeShort(id);
  }

  private void need(int n) {
    if (n < 0 || this.position + n > this.count) {
      throw new IndexOutOfBoundsException("Need " + n + " bytes at " + this.position + " of " + this.count);
    }
  }

  /**
   * The next byte as 0 to 255.
   */
  public int readByte() {
    need(1);
    return this.data[this.position++] & 0xFF;
  }

  public int readShort() {
    return (readByte() << 8) | readByte();
  }

  public int readInt() {
    return (readShort() << 16) | readShort();
  }

  public int readTag() {
    return readShort();
  }

  public byte[] readBytes(int n) {
    need(n);
    byte[] out = Arrays.copyOfRange(this.data, this.position, this.position + n);
    this.position += n;
    return out;
  }

  public byte[] readRemaining() {
    return readBytes(remaining());
  }

  /**
   * The byte at an absolute position, without moving the cursor.
   */
  public byte peek(int pos) {
    if (pos < 0 || pos >= this.count) {
      throw new IndexOutOfBoundsException("No byte at " + pos);
    }
    return this.data[pos];
  }

  public int getPosition() {
    return this.position;
  }

  public int remaining() {
    return this.count - this.position;
  }

  public int size() {
    return this.count;
  }

  public byte[] toByteArray() {
    return Arrays.copyOf(this.data, this.count);
  }
}
