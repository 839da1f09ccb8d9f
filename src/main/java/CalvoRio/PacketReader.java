/*
 * Turns a byte stream into packets. Bytes given to write pass through the ByteProcessor, whose
 * output lands in an internal buffer through BufferSink. readPacket cuts one complete packet off
 * the front of that buffer and keeps the rest. It returns null until enough bytes have arrived, so
 * callers repeat write and readPacket.
 */
package CalvoRio;

import java.io.ByteArrayOutputStream;

/**
 * Has internal buffer and is able to read packets
 * from it.
 */
final class PacketReader
{
   private final ByteProcessor source;
   private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private long maxLength = 0;


   public PacketReader(ByteProcessor source)
   {
      this.source = source;
      // The sink is wired here so every processed byte is appended to this reader's buffer.
      this.source.setSink(new BufferSink(buffer));
   }

   public void setMaxLength(long maxLength)
   {
      this.maxLength = maxLength;
   }


   public void write(byte[] data, int offset, int length)
   {
      source.process(data, offset, length);
   }

   public Packet readPacket()
      throws Exception
   {
      // Do we have enough bytes to try to read a header out?
      if (buffer.size() < 4)
      {
         return null;
      }

      // Read the header out.
      byte[] bytes = buffer.toByteArray();
      // The header's length counts every byte the packet takes from the buffer, including the
      // header, since exactly that many are copied out below.
      Packet tempResponse = Packet.readHeader(bytes, maxLength);

      int readBytes = tempResponse.length;
      int writeBytes = bytes.length - readBytes;
      // Incomplete packet: null is returned and the buffer is left untouched.
      if (writeBytes < 0)
      {
         return null;
      }

      // Copy input response to response.
      byte[] data = new byte[readBytes];
      System.arraycopy(bytes, 0, data, 0, readBytes);
      Packet response = new Packet(tempResponse.type, data);

      // Write remaining bytes into stream.
      buffer.reset();
      buffer.write(bytes, readBytes, writeBytes);
      return response;
   }


   class BufferSink implements ByteSink
   {
      private ByteArrayOutputStream buffer;

      public BufferSink(ByteArrayOutputStream buffer)
      {
         this.buffer = buffer;
      }

      @Override
      public void write(byte data[], int offset, int length)
      {
         buffer.write(data, offset, length);
      }
   }
}
