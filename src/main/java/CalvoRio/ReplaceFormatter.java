/*
 * The formatter's value and two parameters pass from evaluate to replace, which checks them and
 * substitutes; getInfo gives the parameter description shown for the formatter.
 */
package CalvoRio;

/**
 * The replace formatter: every occurrence of the first parameter in the attribute value becomes
 * the second.
 */
public class ReplaceFormatter extends FormatterBase implements Formatter {

   @Override
   public String getInfo() {
      return "<rsb:info title='[rss:attr | replace(oldvalue, newvalue)]' desc='Replaces every occurrence of oldvalue in the attribute value with newvalue.'>"
            + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
            + "<input name='oldvalue' desc='The string to replace.' required='true' />"
            + "<input name='newvalue' desc='The replacement string.' required='true' />"
            + "<output desc='The attribute value with the replacements made.'/></rsb:info>";
   }

   /**
    * An empty oldvalue leaves the value as it is.
    */
   public String replace(String value, String[] params) throws EvaluationException {
      // The parameter count is checked before the value, so a null value with only one parameter
      // still raises the error.
      if (params == null || params.length < 2) {
         throw FormatterErrors.create(FormatterRegistry.nameOf(this), "You must set two parameters.");
      }
      if (value == null || StringUtil2.isNullOrEmpty(params[0])) {
         return value;
      }
      // String.replace matches literally, not as a regular expression; a null newvalue deletes
      // each match, so "a-b-c" with "-" and null gives "abc".
      return value.replace(params[0], params[1] == null ? "" : params[1]);
   }

   @Override
   public String evaluate(String value, String[] params) throws EvaluationException {
      return replace(value, params);
   }
}
