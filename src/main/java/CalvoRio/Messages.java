/*
 * Message helpers of the real-database access: templates are filled as ErrorMessages does, and
 * errors are named after the provider.
 */
package CalvoRio;

public class Messages {

   public static String format(String template, Object... args) {
      return ErrorMessages.format(template, args);
   }

   public static CacheMissException createException(String source, String template, Object[] args) {
      return ErrorFactory.create(source, template, args);
   }
}
