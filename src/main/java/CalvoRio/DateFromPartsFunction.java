package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDateTime;

/**
 * DATEFROMPARTS(year, month, day): the date of those parts, NULL when a part is NULL; an invalid
 * part is an error, as DATETIMEFROMPARTS reports it.
 */
public class DateFromPartsFunction extends FunctionBase {

   public DateFromPartsFunction() {
      super("DATEFROMPARTS", Types.DATE, 3, 3);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      LocalDateTime value = DatetimeFromPartsFunction.fromParts(getName(), "date",
         new Object[] {args[0], args[1], args[2], 0, 0, 0, 0});
      return value == null ? null : Date.valueOf(value.toLocalDate());
   }
}
