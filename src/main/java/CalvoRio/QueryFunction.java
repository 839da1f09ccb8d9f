/*
 * SUBSTRING(text, start[, length]): the part of the text from the 1-based start, of the given
 * length or to the end. It reads the parts that InsertFormulaRewriter's form of INSERT is made of,
 * so the engine can evaluate that form itself.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

public class QueryFunction extends FunctionBase {

   public QueryFunction() {
      super("SUBSTRING", Types.VARCHAR, 2, 3);
   }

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
      long length = args.length > 2 ? converter.getValueAsLong(args[2], 0) : Long.MAX_VALUE - Math.abs(start);
      if (length < 0) {
         throw ExceptionFactory.create(getName(), "Invalid length parameter passed to the substring function.");
      }
      return substring(text, start, length);
   }

   /**
    * A start before 1 counts against the length, so SUBSTRING('abc', 0, 2) is 'a'; a start past
    * the end gives ''.
    */
   static String substring(String text, long start, long length) {
      long from = Math.max(start, 1);
      long to = Math.min(start + length, text.length() + 1L);
      return from >= to ? "" : text.substring((int) from - 1, (int) to - 1);
   }
}
