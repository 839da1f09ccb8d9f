/*
 * Output stream that passes written bytes through a StreamEncoder into a ByteSink wrapping the
 * target stream. The first write, or close when nothing was written, emits the header through
 * writeHeader; close then finishes the encoder, writes the footer and flushes and closes the sink.
 * Subclasses supply header and footer by overriding the empty hooks.
 */
package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;

class EncodingOutputStream extends OutputStream {
   protected StreamEncoder encoder = null;
   protected ByteSink sink = null;
   protected boolean started = false;
   // true once the stream has been closed
   boolean open = true;

   /**
    * Leaves encoder and sink null, so a subclass must set them before writing.
    */
   public EncodingOutputStream() {
      this.sink = null;
      this.encoder = null;
      this.open = false;
   }

   public EncodingOutputStream(OutputStream outs) {
      this.sink = new StreamByteSink(outs, null);
      this.encoder = new StreamEncoder(this.sink);
      this.started = false;
      this.open = false;
   }

   void setSynchronous(boolean synch) {
      if (this.sink != null) {
         this.sink.setSynchronous(synch);
      }

   }

   void writeByte(int value) {
      this.encoder.writeByte(value);
   }

   protected void writeHeader() throws IOException {
   }

   protected void writeFooter() throws IOException {
   }

   @Override
   public void write(int b) throws IOException {
      // Single bytes go through the array path so the closed check and header logic live in one
      // place.
      byte[] bb = new byte[1];
      bb[0] = (byte)b;
      this.write(bb, 0, 1);
   }

   @Override
   public void write(byte[] b) throws IOException {
      this.write(b, 0, b.length);
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException {
      if (this.open) {
         throw new IOException("Output stream was already closed.");
      } else if (off >= 0 && off + len <= b.length) {
         if (!this.started) {
            this.writeHeader();
            this.started = true;
         }

         this.encoder.write(b, off, len);
      } else {
         throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
      }
   }

   @Override
   public void close() throws IOException {
      // A second close does nothing because the flag is already set.
      if (!this.open) {
         if (!this.started) {
            this.writeHeader();
         }

         // The encoder finishes before the footer so the footer follows all encoded data, and the
         // sink is flushed before it is closed.
         try {
            this.encoder.finish();
            this.writeFooter();
            this.sink.flush();
         } finally {
            this.sink.close();
            this.open = true;
         }
      }
   }

   @Override
   public void flush() throws IOException {
      if (this.open) {
         throw new IOException("Output stream was already closed.");
      } else {
         this.encoder.flush();
         this.sink.flush();
      }
   }

   protected void writeCode(int code) throws IOException {
      this.encoder.writeCode(code);
   }
}
