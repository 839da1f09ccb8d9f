package CalvoRio;

/**
 * Fills message templates: the mapper may first swap the template for its text in the message
 * context (MessageFormatter gives its overrides there), then the {n} placeholders take the
 * arguments as StringUtil2.format fills them.
 */
public class TextFormatter {
   /**
    * The context templates of log and status messages are mapped in.
    */
   public static final String MESSAGE_CONTEXT = "message";

   public static String format(StringMapper mapper, String template, Object... args) {
      String text = mapper == null ? template : mapper.map(MESSAGE_CONTEXT, template);
      return StringUtil2.format(text, args);
   }
}
