package CalvoRio;

/**
 * Builds the errors of formatters: the source is the formatter's name and the message a template
 * whose {0}-style placeholders are filled with the arguments.
 */
public class FormatterErrors {

   public static FormatterException create(String source, String template, Object... args) {
      return new FormatterException(source, ErrorMessages.format(template, args));
   }
}
