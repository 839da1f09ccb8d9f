/*
 * Keeps trace output in memory: each write is stored under its label, and a new label starts a new
 * section headed "[label]". A sink built with a negative level is off and keeps nothing. TraceLog is
 * this class under another name, with logBytes for write.
 */
package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class TraceSink {

   private final int level;
   private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private String lastLabel = null;

   public TraceSink(int level) {
      this.level = level;
   }

   public boolean isEnabled() {
      return level >= 0;
   }

   public synchronized void write(String label, byte[] data, int offset, int length) {
      if (!isEnabled()) {
         return;
      }
      if (lastLabel == null || !lastLabel.equals(label)) {
         if (buffer.size() > 0) {
            buffer.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
         }
         buffer.writeBytes(("[" + label + "]\r\n").getBytes(StandardCharsets.UTF_8));
         lastLabel = label;
      }
      buffer.write(data, offset, length);
   }

   public void logBytes(String label, byte[] data, int offset, int length) {
      write(label, data, offset, length);
   }

   public synchronized String getText() {
      return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
   }
}
