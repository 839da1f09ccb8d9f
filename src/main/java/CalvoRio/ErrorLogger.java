package CalvoRio;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The sink for exceptions that are caught and not passed on: each is written to the driver's
 * java.util.logging logger. A caught interrupt is set again on the thread, so it is not lost.
 */
public final class ErrorLogger {
   private static final Logger LOGGER = Logger.getLogger("CalvoRio");

   private ErrorLogger() {
   }

   public static void log(Throwable t) {
      if (t instanceof InterruptedException) {
         Thread.currentThread().interrupt();
      }
      LOGGER.log(Level.FINE, "Ignored exception", t);
   }
}
