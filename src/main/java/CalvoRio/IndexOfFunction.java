/*
 * INDEXOF(string, search[, start]) returns the zero-based position of search in string, or -1 if
 * it is not found, and null if either of the first two arguments is null. The optional start is
 * parsed as an integer (0 when it cannot be parsed) and raised to at least 0. Case sensitivity
 * comes from the evaluation context.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

/**
 * Represents INDEXOF() function.
 */
public class IndexOfFunction
   extends FunctionBase
{
   /**
    * Constructor.
    */
   public IndexOfFunction()
   {
      super("INDEXOF", Types.INTEGER, 2, 3);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext ctx, Object[] values)
      throws Exception
   {
      checkArguments(values);

      if (isNull(values[0]) || isNull(values[1]))
      {
         return null;
      }
      String string = converter.getValueAsString(values[0], null);
      String search = converter.getValueAsString(values[1], null);
      int start = 0;
      if (values.length > 2)
      {
         String startValue = converter.getValueAsString(values[2], null);
         start = StringUtil2.toInt(startValue, 0);
         start = Math.max(start, 0);

         // A start past the last character returns -1 at once; for example "abc" with start 3. For
         // an empty string, any given start returns -1, even when the search is empty.
         if (start > string.length() - 1)
         {
            return -1;
         }
      }
      return indexOf2(ctx.isCaseSensitive(), string, search, start);
   }

   static int indexOf2(boolean casesensitive, String string, String search, int start)
   {
      if (string == null || search == null)
      {
         return -1;
      }

      if (casesensitive)
      {
         return string.indexOf(search, start);
      }
      // Without case sensitivity, each character is compared by its upper- and lower-case forms
      // in place, so the position found is one of string itself.
      for (int i = start; i <= string.length() - search.length(); i++)
      {
         if (string.regionMatches(true, i, search, 0, search.length()))
         {
            return i;
         }
      }
      return -1;
   }
}
