package CalvoRio;

/**
 * Receives length bytes of data starting at offset; PacketReader's buffer and ByteQueue are
 * sinks, and CompressingStream writes its output into one. A sink over a stream (StreamByteSink,
 * which EncodingOutputStream writes into) also flushes, closes and can be made synchronous; for
 * an in-memory sink these do nothing.
 */
interface ByteSink
{
   void write(byte[] data, int offset, int length);

   default void setSynchronous(boolean synchronous)
   {
   }

   default void flush() throws java.io.IOException
   {
   }

   default void close() throws java.io.IOException
   {
   }
}
