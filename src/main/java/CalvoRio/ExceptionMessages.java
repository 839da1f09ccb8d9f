/*
 * Coded I/O error of the file streams (it is thrown out of read(), so it is an IOException), and
 * the helpers that give the text of any exception.
 */
package CalvoRio;

import java.io.IOException;

public class ExceptionMessages extends IOException {
   private final int code;

   public ExceptionMessages(int code, String message) {
      super(message);
      this.code = code;
   }

   public int getCode() {
      return code;
   }

   /**
    * The message of the exception, or its class name when it has no message.
    */
   public static String messageOf(Throwable e) {
      String message = e.getMessage();
      return message != null ? message : e.getClass().getName();
   }

   public static String getMessage(Exception e) {
      return messageOf(e);
   }

   public static String format(Exception e) {
      return messageOf(e);
   }
}
