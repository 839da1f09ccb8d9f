package CalvoRio;

/**
 * QUIC NEW_CONNECTION_ID frame, type 24. The stateless reset token always has a fixed length of 16
 * bytes.
 */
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
  public void decodeFields(PacketBuffer paramPacketBuffer) {
    // Assumes the frame type has already been consumed, although encodeFields writes the type
    // itself.
    this.sequenceNumber = paramPacketBuffer.readVarInt();
    this.retirePriorTo = paramPacketBuffer.readVarInt();
    int i = paramPacketBuffer.readByte() & 0xFF;
    this.connectionId = paramPacketBuffer.readBytes(i);
    this.statelessResetToken = paramPacketBuffer.readBytes(16);
  }
  
  @Override
  public void encodeFields(PacketBuffer paramPacketBuffer) {
    paramPacketBuffer.writeByte(24);
    paramPacketBuffer.writeVarInt(this.sequenceNumber);
    paramPacketBuffer.writeVarInt(this.retirePriorTo);
    // The length goes out as a single byte, so the connection ID must be 0–255 bytes long.
    paramPacketBuffer.writeByte(this.connectionId.length);
    paramPacketBuffer.writeBytes(this.connectionId);
    paramPacketBuffer.writeBytes(this.statelessResetToken);
  }
  
  @Override
  public String toString() {
    return "NEW_CONN_ID: (SeqNum: " + this.sequenceNumber + ", RetirePriorTo: " + this.retirePriorTo + ", ConnId: " + HexUtil.toHex(this.connectionId) + ")";
  }
}
