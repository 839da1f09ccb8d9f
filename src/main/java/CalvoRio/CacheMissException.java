/*
 * The EvaluationException of data access, metadata and functions. Methods that declare it also
 * throw the driver's errors (DriverException) and formatter errors (FormatterException), so both
 * are CacheMissExceptions.
 */
package CalvoRio;

public class CacheMissException extends EvaluationException {
   public CacheMissException(String code, String message) {
      super(code, message);
   }

   protected CacheMissException(String code, String message, String details, Throwable cause) {
      super(code, message, details, cause);
   }
}
