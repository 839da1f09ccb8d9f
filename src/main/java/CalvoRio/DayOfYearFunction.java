/*
 * DAYOFYEAR takes exactly one argument, converts it to an ExtendedDateTime and returns that date's
 * day number within its year as an INTEGER.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

/**
 * Represents DAYOFYEAR() function.
 */
public class DayOfYearFunction
   extends FunctionBase
{
   /**
    * Default constructor.
    */
   public DayOfYearFunction()
   {
      super("DAYOFYEAR", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext ctx, Object[] values)
      throws Exception
   {
      checkArguments(values);

      // A null argument gives a null result instead of a conversion.
      if (isNull(values[0]))
      {
         return null;
      }
      return converter.getValueAsRSBDateTime(values[0], new ExtendedDateTime()).getDayOfYear();
   }
}
