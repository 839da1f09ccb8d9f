package CalvoRio;

/**
 * The indexof formatter under the name LOCATE searches with: find is its format.
 */
public class StringSearch extends IndexOfFormatter {

   public String find(String value, String[] params) throws EvaluationException {
      return format(value, params);
   }
}
