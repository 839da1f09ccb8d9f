/*
 * Unchecked error with a status code, kept by StatusHolder and reported through setStatus.
 */
package CalvoRio;

public class StatusException extends RuntimeException {
   private final int errorCode;

   public StatusException(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
   }

   /**
    * Wraps another exception; the code of a ConfigException is kept, any other gets 0.
    */
   public StatusException(Exception cause) {
      super(ExceptionMessages.messageOf(cause), cause);
      this.errorCode = cause instanceof ConfigException ? ((ConfigException) cause).getCode() : 0;
   }

   public int getErrorCode() {
      return errorCode;
   }

   /**
    * The text shown for an error in status and parse logs.
    */
   public static String describe(Exception e) {
      return ExceptionMessages.messageOf(e);
   }
}
