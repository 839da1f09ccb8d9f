package CalvoRio;

/**
 * The Formatter contract under another name, for an array formatter that implements it directly
 * under the name evaluate (FormatterBase offers the same pair).
 */
public interface FormatterFunction extends Formatter {

   public String evaluate(String[] values, String[] params) throws EvaluationException;

   @Override
   public default String format(String[] values, String[] params) throws EvaluationException {
      return evaluate(values, params);
   }
}
