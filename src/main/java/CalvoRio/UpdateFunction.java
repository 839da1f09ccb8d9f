/*
 * INSERT(text, start, length, replacement): the text with the length characters from the 1-based
 * start replaced. It gives what InsertFormulaRewriter's form gives,
 * CONCAT(SUBSTRING(text, 1, start - 1), replacement, SUBSTRING(text, start + length)), so
 * INSERT('abcdef', 2, 3, 'XY') is 'aXYef'.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

public class UpdateFunction extends FunctionBase {

   public UpdateFunction() {
      super("INSERT", Types.VARCHAR, 4, 4);
   }

   /**
    * A NULL argument gives NULL.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      for (Object arg : args) {
         if (isNull(arg)) {
            return null;
         }
      }
      String text = converter.getValueAsString(args[0], "");
      long start = converter.getValueAsLong(args[1], 1);
      long length = converter.getValueAsLong(args[2], 0);
      String replacement = converter.getValueAsString(args[3], "");
      return QueryFunction.substring(text, 1, start - 1) + replacement
         + QueryFunction.substring(text, start + length, Long.MAX_VALUE / 2);
   }
}
