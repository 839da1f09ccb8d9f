/*
 * Unchecked error with a numeric code, thrown by the protocol, crypto, encoding and settings code.
 * Code 0 means no particular code.
 */
package CalvoRio;

public class ConfigException extends RuntimeException {
   private final int code;

   public ConfigException(int code, String message) {
      super(message);
      this.code = code;
   }

   public ConfigException(String message) {
      this(0, message);
   }

   /**
    * Keeps the code of a wrapped ConfigException; the message is the cause's message.
    */
   public ConfigException(Throwable cause) {
      this(cause instanceof ConfigException ? ((ConfigException) cause).getCode() : 0, ExceptionMessages.messageOf(cause));
      initCause(cause);
   }

   public int getCode() {
      return code;
   }

   public static String describe(Exception e) {
      return ExceptionMessages.messageOf(e);
   }

   public static String messageOf(Exception e) {
      return ExceptionMessages.messageOf(e);
   }
}
