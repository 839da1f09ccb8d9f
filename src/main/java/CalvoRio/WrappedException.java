/*
 * Unchecked wrapper that carries a checked exception through code that cannot declare it. The
 * message is the cause's message.
 */
package CalvoRio;

public class WrappedException extends RuntimeException {
   public WrappedException(Throwable cause) {
      super(ExceptionMessages.messageOf(cause), cause);
   }
}
