/*
 * The error of a formatter. Formatters narrow their throws clause to it, and the same factory
 * calls are thrown where CacheMissException is declared, so it is a CacheMissException.
 */
package CalvoRio;

public class FormatterException extends CacheMissException {
   public FormatterException(String code, String message) {
      super(code, message);
   }
}
