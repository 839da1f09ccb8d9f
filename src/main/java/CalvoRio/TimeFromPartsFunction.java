package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * TIMEFROMPARTS(hour, minute, seconds[, milliseconds]): the time of day of those parts, keeping
 * the milliseconds; NULL when a part is NULL, and an invalid part is an error, as
 * DATETIMEFROMPARTS reports it.
 */
public class TimeFromPartsFunction extends FunctionBase {

   public TimeFromPartsFunction() {
      super("TIMEFROMPARTS", Types.TIME, 3, 4);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      LocalDateTime value = DatetimeFromPartsFunction.fromParts(getName(), "time",
         new Object[] {1970, 1, 1, args[0], args[1], args[2], args.length > 3 ? args[3] : 0});
      return value == null ? null : new Time(Timestamp.valueOf(LocalDate.EPOCH.atTime(value.toLocalTime())).getTime());
   }
}
