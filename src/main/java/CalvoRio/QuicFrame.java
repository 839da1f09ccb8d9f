package CalvoRio;

/**
 * Base of the QUIC frames. write puts the frame, type byte first; read takes the fields after a
 * type byte that the caller has already consumed. A frame overrides either pair.
 */
abstract class QuicFrame {
  public int frameType;
  public int flags;

  public void read(PacketBuffer r) {
    decodeFields(r);
  }

  public void write(PacketBuffer w) {
    encodeFields(w);
  }

  /**
   * Reads the fields; a frame without fields has none.
   */
  public void decodeFields(PacketBuffer r) {
  }

  /**
   * Writes the type byte; a frame with fields writes them after it.
   */
  public void encodeFields(PacketBuffer w) {
    w.writeByte(this.frameType);
  }
}
