/*
 * A QUIC STREAM frame whose flag byte starts at 8 and gains 4 when an offset is present, 2 when a
 * length is present and 1 for the final frame. read and write use these bits to decide which
 * variable-length integer fields appear. write emits the flag byte itself, but read does not
 * consume it, so flags must already be set when read is called.
 */
package CalvoRio;

class StreamData extends QuicFrame {
   public long streamId = 0L;
   public long offset = 0L;
   public int length = 0;
   public byte[] data;

   public StreamData() {
      this.flags = 8;
   }

   public StreamData(long strId, long offset, int length, byte[] strData, boolean isFin) {
      this.streamId = strId;
      this.flags = 8;
      // A negative offset or length leaves its bit clear, so that field is left out when the frame
      // is written.
      if (offset >= 0L) {
         this.flags |= 4;
      }

      if (length >= 0) {
         this.flags |= 2;
      }

      if (isFin) {
         this.flags |= 1;
      }

      this.offset = offset;
      this.length = length;
      this.data = strData;
   }

   public boolean hasOffset() {
      return (this.flags & 4) > 0;
   }

   public boolean hasLength() {
      return (this.flags & 2) > 0;
   }

   public boolean isFinished() {
      return (this.flags & 1) > 0;
   }

   public void setFinished(boolean fin) {
      if (fin) {
         this.flags |= 1;
      } else {
         // Masking with -2 clears only bit 1 and keeps the offset and length bits.
         this.flags &= -2;
      }

   }

   @Override
   public void read(PacketBuffer r) {
      this.streamId = r.readVarInt();
      this.offset = this.hasOffset() ? r.readVarInt() : 0L;
      // Without a length field the data runs to the end of the buffer, and length is stored as -1.
      this.length = this.hasLength() ? (int)r.readVarInt() : -1;
      if (this.length >= 0) {
         this.data = r.readBytes(this.length);
      } else {
         this.data = r.readRemaining();
      }

   }

   @Override
   public void write(PacketBuffer r) {
      r.writeByte(this.flags);
      r.writeVarInt(this.streamId);
      if (this.hasOffset()) {
         r.writeVarInt(this.offset);
      }

      if (this.hasLength()) {
         r.writeVarInt((long)this.length);
      }

      r.writeBytes(this.data);
   }

   @Override
   public String toString() {
      return "STREAM: (StreamID: " + this.streamId + "" + (this.hasOffset() ? ", Offset: " + this.offset : "") + ", Length: " + this.data.length + (this.isFinished() ? ", Finished" : "") + ")";
   }
}
