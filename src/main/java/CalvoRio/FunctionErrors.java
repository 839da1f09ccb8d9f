package CalvoRio;

/**
 * The errors of the SQL functions the engine evaluates: the source names the function family
 * ("Function"), the message is a text of ErrorMessages with its {0}-style placeholders filled.
 */
public class FunctionErrors extends ErrorMessages {
   public static CacheMissException create(String source, String message, Object[] args) {
      return ErrorFactory.create(source, message, args);
   }

   public static CacheMissException createException(String source, String message, Object[] args) {
      return create(source, message, args);
   }

   public static String message(String text) {
      return localize(text);
   }
}
