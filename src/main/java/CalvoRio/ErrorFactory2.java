/*
 * ErrorFactory under the names the record-based callers use, with the not-supported and warning
 * checks.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;

import java.sql.SQLWarning;

public class ErrorFactory2 extends ErrorFactory {

   public static DriverException createException(ErrorRecord record) {
      return create(record);
   }

   public static DriverException wrap(ErrorRecord record, Throwable cause) {
      return create(cause, record);
   }

   public static DriverException fromThrowable(Throwable cause) {
      return wrap(cause);
   }

   /**
    * An operation the driver does not support; its SQLSTATE is 0A000.
    */
   public static DriverException unsupported(ErrorRecord record) {
      return new DriverException(record, DriverException.NOT_SUPPORTED, null, null);
   }

   /**
    * True when the error or one of its causes is a java.sql.SQLWarning.
    */
   public static boolean isWarning(Exception e) {
      for (Throwable t = e; t != null; t = t.getCause()) {
         if (t instanceof SQLWarning) {
            return true;
         }
      }
      return false;
   }
}
