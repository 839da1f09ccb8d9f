/*
 * Implements ISALPHABETIC: returns 1 when every character of the string value is alphabetic,
 * otherwise 0, and also 0 for null or empty input.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class IsAlphabeticFunction extends FunctionBase {
   public IsAlphabeticFunction() {
      super("ISALPHABETIC", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext ctx, Object[] args) throws Exception {
      this.checkArguments(args);
      String value = converter.getValueAsString(args[0], null);
      if (value != null && value.length() != 0) {
         for(int index = 0; index < value.length(); ++index) {
            char c = value.charAt(index);
            // The first character that is not alphabetic ends the scan: ab1 gives 0, abc gives 1.
            if (!Character.isAlphabetic(c)) {
               return 0;
            }
         }

         return 1;
      } else {
         return 0;
      }
   }
}
