package CalvoRio;

import java.util.Arrays;

/**
 * An HTTP/2 frame (RFC 7540 4.1): a 9-byte header of 24-bit payload length, type, flags and a
 * 31-bit stream id, then the payload. A frame subclass builds its payload before serialize and
 * reads it after parse.
 */
class Http2Frame {
  private int type;
  private int flags;
  private int streamId;
  private byte[] payload = new byte[0];

  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getFlags() {
    return this.flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int getStreamId() {
    return this.streamId;
  }

  public void setStreamId(int streamId) {
    this.streamId = streamId;
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload == null ? new byte[0] : payload;
  }

  /**
   * The payload length.
   */
  public int getLength() {
    return this.payload.length;
  }

  public byte[] serialize() {
    int n = this.payload.length;
    byte[] out = new byte[9 + n];
    out[0] = (byte) (n >>> 16);
    out[1] = (byte) (n >>> 8);
    out[2] = (byte) n;
    out[3] = (byte) this.type;
    out[4] = (byte) this.flags;
    int id = this.streamId & 0x7FFFFFFF;
    out[5] = (byte) (id >>> 24);
    out[6] = (byte) (id >>> 16);
    out[7] = (byte) (id >>> 8);
    out[8] = (byte) id;
    System.arraycopy(this.payload, 0, out, 9, n);
    return out;
  }

  /**
   * Reads a whole frame; the reserved bit of the stream id is dropped.
   */
  public void parse(byte[] data) {
    if (data.length < 9) {
      throw new IllegalArgumentException("An HTTP/2 frame needs 9 header bytes, got " + data.length);
    }
    int n = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
    if (data.length < 9 + n) {
      throw new IllegalArgumentException("HTTP/2 frame payload of " + n + " bytes is cut short");
    }
    this.type = data[3] & 0xFF;
    this.flags = data[4] & 0xFF;
    this.streamId = (((data[5] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8) | (data[8] & 0xFF)) & 0x7FFFFFFF;
    this.payload = Arrays.copyOfRange(data, 9, 9 + n);
  }

  public void deserialize(byte[] data) {
    parse(data);
  }
}
