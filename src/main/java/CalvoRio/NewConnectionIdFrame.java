/*
 * Holds a QUIC connection-ID frame of type 24. Its fields are a sequence number, a retire-prior-to
 * value, the connection ID bytes and a 16-byte stateless reset token.
 */
package CalvoRio;

class NewConnectionIdFrame
  extends QuicFrame
{
  public long sequenceNumber;
  public long retirePriorTo;
  public byte[] connectionId;
  public byte[] statelessResetToken;
  
  public NewConnectionIdFrame()
  {
    this.frameType = 24;
  }
  
  @Override
  public void decodeFields(PacketBuffer buffer) {
    // Decoding reads no type byte: it reads two varints, a one-byte length, that many ID bytes,
    // then a fixed 16-byte token.
    this.sequenceNumber = buffer.readVarInt();
    this.retirePriorTo = buffer.readVarInt();
    int connectionIdLength = buffer.readByte() & 0xFF;
    this.connectionId = buffer.readBytes(connectionIdLength);
    this.statelessResetToken = buffer.readBytes(16);
  }
  
  @Override
  public void encodeFields(PacketBuffer buffer) {
    // Encoding writes the type byte first, which decodeFields does not read back, and then the
    // fields in decode order.
    buffer.writeByte(24);
    buffer.writeVarInt(this.sequenceNumber);
    buffer.writeVarInt(this.retirePriorTo);
    buffer.writeByte(this.connectionId.length);
    buffer.writeBytes(this.connectionId);
    buffer.writeBytes(this.statelessResetToken);
  }
  
  @Override
  public String toString() {
    return "NEW_CONN_ID: (SeqNum: " + this.sequenceNumber + ", RetirePriorTo: " + this.retirePriorTo + ", ConnId: " + HexUtil.toHex(this.connectionId) + ")";
  }
}
