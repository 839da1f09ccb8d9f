/*
 * Base of the script formatters, whichever shape a subclass implements: a value formatter
 * ([attr | name(params)], the attribute value and the parameters), an array formatter (all the
 * attribute's values and the parameters) or a SQL-style formatter (namespaces such as SqlMath,
 * SqlString and SqlDate: the arguments only). Formatter.format dispatches to the shape the
 * subclass overrides; the other base names are aliases of this class.
 */
package CalvoRio;

public abstract class FormatterBase implements Formatter {

   /**
    * The formatter's <rsb:info> help text, under whichever name the subclass gives it.
    */
   @Override
   public String getDescription() {
      return getInfo();
   }

   public String getInfo() {
      return getDocumentation();
   }

   public String getDocumentation() {
      return describe();
   }

   /**
    * The help text of a formatter that describes itself under none of the other names: none.
    */
   public String describe() {
      return null;
   }

   /**
    * An array formatter sees every value; the others are reached through evaluate.
    */
   @Override
   public String format(String[] values, String[] params) throws EvaluationException {
      return evaluate(values, params);
   }

   /**
    * A value formatter gets the first value (null when there is none).
    */
   public String evaluate(String[] values, String[] params) throws EvaluationException {
      return format(values == null || values.length == 0 ? null : values[0], params);
   }

   public String format(String value, String[] params) throws EvaluationException {
      return evaluate(value, params);
   }

   public String evaluate(String value, String[] params) throws EvaluationException {
      return apply(value, params);
   }

   public String apply(String value, String[] params) throws EvaluationException {
      return removeWhitespace(value, params);
   }

   /**
    * The last value-formatter name; a formatter that overrides none is SQL-style and its
    * parameters are its arguments.
    */
   public String removeWhitespace(String value, String[] params) throws EvaluationException {
      return evaluate(params);
   }

   public String evaluate(String[] args) throws EvaluationException {
      return format(args);
   }

   public String format(String[] args) throws EvaluationException {
      return invoke(args);
   }

   /**
    * A formatter that overrides no shape cannot be evaluated.
    */
   public String invoke(String[] args) throws EvaluationException {
      throw FormatterErrors.create(FormatterRegistry.nameOf(this), "The formatter has no evaluation.", new Object[0]);
   }
}
