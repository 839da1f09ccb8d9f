/*
 * Base of the SQL-style script formatters (namespaces such as SqlDate): a help text and an
 * evaluate over string arguments, reached through Formatter.format with the arguments as its
 * parameters.
 */
package CalvoRio;

public abstract class FormatterBase implements Formatter {

   /**
    * The formatter's <rsb:info> help text.
    */
   public abstract String getInfo();

   public abstract String evaluate(String[] args) throws EvaluationException;

   @Override
   public String getDescription() {
      return getInfo();
   }

   /**
    * A SQL-style formatter has no attribute value; its arguments are the parameters.
    */
   @Override
   public String format(String[] values, String[] params) throws EvaluationException {
      return evaluate(params);
   }
}
