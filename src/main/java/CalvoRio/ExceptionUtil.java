package CalvoRio;

/**
 * Handling of exceptions that are caught and not passed on. ExceptionUtil and ErrorTracker are
 * ErrorLogger under other names: the exception goes to the driver's logger, and an interrupt is
 * set again on the thread so a waiting loop can see it.
 */
public final class ExceptionUtil {
   private ExceptionUtil() {
   }

   public static void handle(Throwable t) {
      ErrorLogger.log(t);
   }
}
