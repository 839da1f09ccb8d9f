package CalvoRio;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/**
 * A part that writes lines to a TraceLog when it is given one, under its class name.
 */
class LoggingObject {
   private TraceLog log;
   private boolean logging;

   /**
    * Sets the part up: without a log it is not logging.
    */
   protected void initialize() {
      logging = log != null;
   }

   public TraceLog getLog() {
      return log;
   }

   public void setLog(TraceLog log) {
      this.log = log;
   }

   public boolean isLogging() {
      return logging;
   }

   public void setLogging(boolean logging) {
      this.logging = logging;
   }

   protected void writeLog(String text) {
      if (log != null) {
         byte[] line = (text + "\r\n").getBytes(StandardCharsets.UTF_8);
         log.write(getClass().getSimpleName(), line, 0, line.length);
      }
   }

   /**
    * The pattern with {0}, {1}, ... replaced by the arguments.
    */
   protected static String formatMessage(String pattern, Object... arguments) {
      return MessageFormat.format(pattern, arguments);
   }
}
