package CalvoRio;

/**
 * A script that cannot be parsed; element is where the fault is.
 */
public class ParseException extends EvaluationException {
  public final Element element;

  public ParseException(String code, String message, Element element) {
    super(code, message);
    this.element = element;
  }
}
