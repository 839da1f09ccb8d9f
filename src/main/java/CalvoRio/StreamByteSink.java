package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A ByteSink that writes to an output stream and, when one is given, copies every write to a
 * second stream. Synchronous, it flushes the streams after each write.
 */
class StreamByteSink implements ByteSink {
   private final OutputStream out;
   private final OutputStream copy;
   private boolean synchronous;

   StreamByteSink(OutputStream out, OutputStream copy) {
      this.out = out;
      this.copy = copy;
   }

   @Override
   public void setSynchronous(boolean synchronous) {
      this.synchronous = synchronous;
   }

   @Override
   public void write(byte[] data, int offset, int length) {
      try {
         out.write(data, offset, length);
         if (copy != null) {
            copy.write(data, offset, length);
         }
         if (synchronous) {
            flush();
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   @Override
   public void flush() throws IOException {
      out.flush();
      if (copy != null) {
         copy.flush();
      }
   }

   @Override
   public void close() throws IOException {
      out.close();
      if (copy != null) {
         copy.close();
      }
   }
}
