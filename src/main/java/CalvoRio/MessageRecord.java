/*
 * A record of type 48 made of a header, a payload and a trailer. Serialization writes cached bytes
 * unchanged when present, and otherwise encodes the three parts. Reading fills the parts in order.
 */
package CalvoRio;

class MessageRecord extends RecordBase {
  PacketPipeline header = new PacketPipeline();
  
  PayloadBlock payload = new PayloadBlock();
  
  TrailerBlock trailer = new TrailerBlock();
  
  byte[] cachedBytes = null;
  
  public MessageRecord() {
    this.recordType = 48;
  }
  
  @Override
  public void serialize(EncodingBuffer writer) throws ConfigException {
    // Cached bytes take precedence, so the three parts are ignored while cachedBytes is set.
    if (this.cachedBytes != null) {
      writer.writeRaw(this.cachedBytes);
    } else {
      EncodingBuffer sizeWriter = new EncodingBuffer();
      this.header.writeTo(sizeWriter);
      this.payload.writeTo(sizeWriter);
      this.trailer.writeTo(sizeWriter);
      // The record type tag follows the three parts, and the whole buffer then goes out as one
      // block.
      sizeWriter.writeTag(this.recordType);
      writer.writeBlock(sizeWriter.toByteArray());
    } 
  }
  
  // reading stops at the first part that is not complete
  @Override
  protected int readFields(byte[] buffer, int offset) {
    int position = this.header.read(buffer, offset);
    if (!this.header.complete)
      return position; 
    position = this.payload.read(buffer, position);
    if (!this.payload.complete)
      return position; 
    position = this.trailer.read(buffer, position);
    if (!this.trailer.complete)
      return position; 
    // Only when all three parts are complete does the rest of the buffer go to readRemaining. Each
    // earlier return gives the position reached in the incomplete part.
    return readRemaining(buffer, position);
  }
}
