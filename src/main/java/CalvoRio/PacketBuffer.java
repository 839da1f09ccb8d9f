package CalvoRio;

/**
 * The QUIC packet buffer: a ByteBuffer2 with RFC 9000 variable-length integers, whose two top bits
 * give the length (1, 2, 4 or 8 bytes).
 */
class PacketBuffer extends ByteBuffer2 {
  private final boolean writing;

  public PacketBuffer() {
    this.writing = true;
  }

  public PacketBuffer(byte[] bytes) {
    super(bytes);
    this.writing = false;
  }

  /**
   * Where the packet codec stands: the end of the bytes written, for a buffer made empty to be
   * written, and the read cursor for one made of bytes to be read.
   */
  @Override
  public int getPosition() {
    return this.writing ? this.count : this.position;
  }

  public long readVarInt() {
    int first = readByte();
    int len = 1 << (first >>> 6);
    long v = first & 0x3F;
    for (int i = 1; i < len; i++) {
      v = (v << 8) | readByte();
    }
    return v;
  }

  /**
   * A length field, written as a varint.
   */
  public long readLength() {
    return readVarInt();
  }

  /**
   * Writes v in the fewest bytes; v must be below 2^62.
   */
  public void writeVarInt(long v) {
    if (v < 0 || v >= (1L << 62)) {
      throw new IllegalArgumentException("Varint out of range: " + v);
    }
    int len = v < 64 ? 1 : v < 16384 ? 2 : v < (1L << 30) ? 4 : 8;
    int prefix = Integer.numberOfTrailingZeros(len);
    for (int i = len - 1; i >= 0; i--) {
      int b = (int) (v >>> (8 * i)) & 0xFF;
      writeByte(i == len - 1 ? b | (prefix << 6) : b);
    }
  }
}
