package CalvoRio;

/**
 * The name the bulk table manager gives ExceptionMessages when it logs an exception's text
 * (format).
 */
public class ExceptionFormatter extends ExceptionMessages {
   public ExceptionFormatter(int code, String message) {
      super(code, message);
   }
}
