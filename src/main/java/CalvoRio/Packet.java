package CalvoRio;

/**
 * A packet cut from a byte stream. Its header is at least 4 bytes: a type byte, a status byte
 * and the packet's total length, header included, as a 16-bit big-endian number.
 */
class Packet {
  public static final int HEADER_LENGTH = 4;

  public final int type;
  public final int length;
  public final byte[] data;

  /**
   * A whole packet, header included.
   */
  public Packet(int type, byte[] data) {
    this.type = type;
    this.data = data;
    this.length = data.length;
  }

  private Packet(int type, int length) {
    this.type = type;
    this.length = length;
    this.data = null;
  }

  /**
   * Reads the type and total length from the start of bytes. A length shorter than the header, or
   * above maxLength when maxLength is positive, is refused.
   */
  public static Packet readHeader(byte[] bytes, long maxLength) throws Exception {
    if (bytes.length < HEADER_LENGTH) {
      throw new Exception("A packet header needs " + HEADER_LENGTH + " bytes, got " + bytes.length + ".");
    }
    int length = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    if (length < HEADER_LENGTH) {
      throw new Exception("Packet length " + length + " is shorter than its header.");
    }
    if (maxLength > 0 && length > maxLength) {
      throw new Exception("Packet length " + length + " exceeds the maximum of " + maxLength + ".");
    }
    return new Packet(bytes[0] & 0xFF, length);
  }
}
