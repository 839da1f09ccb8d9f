package CalvoRio;

/**
 * FunctionErrors under the name some functions use; text looks a message up like message.
 */
public class FunctionExceptions extends FunctionErrors {
   public static String text(String text) {
      return localize(text);
   }
}
