/*
 * ErrorFactory under the names the engine and the retry proxy use, and the sorting of errors
 * that may succeed when the call is repeated.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;

import java.io.IOException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTransientException;

public class ErrorClassifier extends ErrorFactory {
   /**
    * The property by which a DriverException asks for its own retry delay, in milliseconds.
    */
   public static final String RETRY_DELAY = "retry.delay";

   public static DriverException toException(ErrorRecord record) {
      return create(record);
   }

   /**
    * An error is retryable when its cause chain holds a java.sql.SQLTransientException, JDBC's
    * mark for an operation that may succeed when it is tried again.
    */
   public static EvaluationException findRetryableError(Exception e) {
      return findCause(e, SQLTransientException.class);
   }

   /**
    * An error is transient when its cause chain holds an I/O failure (a dropped connection or a
    * time-out) or a java.sql.SQLRecoverableException.
    */
   public static EvaluationException findTransientError(Exception e) {
      return findCause(e, IOException.class, SQLRecoverableException.class);
   }

   /**
    * The delay the error asks for through RETRY_DELAY, or 0.
    */
   public static int getRetryDelay(EvaluationException e) {
      String delay = e instanceof DriverException ? ((DriverException) e).findFirstProperty(RETRY_DELAY) : null;
      try {
         return delay == null ? 0 : Integer.parseInt(delay.trim());
      } catch (NumberFormatException ex) {
         return 0;
      }
   }

   /**
    * The outermost EvaluationException of the chain when the chain holds one of the kinds; the
    * cause of that kind is wrapped when no EvaluationException comes before it.
    */
   private static EvaluationException findCause(Exception e, Class<?>... kinds) {
      EvaluationException outer = null;
      for (Throwable t = e; t != null; t = t.getCause()) {
         for (Class<?> kind : kinds) {
            if (kind.isInstance(t)) {
               return outer != null ? outer : wrap(t);
            }
         }
         if (outer == null && t instanceof EvaluationException) {
            outer = (EvaluationException) t;
         }
      }
      return null;
   }
}
