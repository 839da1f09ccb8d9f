/*
 * Builds the driver's errors. Errors of a driver part (an ErrorSource) or of an ErrorRecord become
 * DriverExceptions; errors of a named formatter, function or provider become CacheMissExceptions.
 * Messages are templates whose {0}-style placeholders are filled with the arguments.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;

import java.sql.SQLWarning;

public class ErrorFactory {

   public static DriverException create(ErrorRecord record) {
      return create(null, record);
   }

   public static DriverException create(Throwable cause, ErrorRecord record) {
      return new DriverException(record, DriverException.GENERAL_ERROR, null, cause);
   }

   public static DriverException fromRecord(ErrorRecord record) {
      return create(record);
   }

   public static DriverException wrap(Throwable cause, ErrorRecord record) {
      return create(cause, record);
   }

   public static DriverException create(ErrorSource source, String template, Object... args) {
      return create(source, null, template, args);
   }

   public static DriverException create(ErrorSource source, Throwable cause, String template, Object... args) {
      return create(cause, new ErrorRecord.Builder().withSource(source).withMessage(template, args).build());
   }

   public static DriverException createWithArgs(ErrorSource source, String template, Object[] args) {
      return create(source, template, args);
   }

   public static DriverException createFormatted(ErrorSource source, String template, Object[] args) {
      return create(source, template, args);
   }

   public static DriverException wrap(ErrorSource source, Throwable cause, String message) {
      return create(source, cause, message);
   }

   /**
    * A DriverException is returned as it is, so its records and code are kept; anything else is
    * wrapped with its message.
    */
   public static DriverException wrap(Throwable cause, ErrorSource source) {
      if (cause instanceof DriverException) {
         return (DriverException) cause;
      }
      return create(source, cause, ExceptionMessages.messageOf(cause));
   }

   public static DriverException wrap(Throwable cause) {
      return wrap(cause, ErrorSource.CORE);
   }

   /**
    * The error of a formatter, function or provider; the source is its name.
    */
   public static CacheMissException create(String source, String template, Object... args) {
      return new CacheMissException(source, ErrorMessages.format(template, args));
   }

   /**
    * The driver's own errors are fatal. Other failures, such as loading or creating an optional
    * provider class, are not.
    */
   public static boolean isFatal(Exception e) {
      return e instanceof EvaluationException;
   }

   // The names the record-based callers use, with the not-supported and warning checks.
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
