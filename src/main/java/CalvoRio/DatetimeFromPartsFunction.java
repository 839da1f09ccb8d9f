/*
 * DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds): the timestamp of those
 * parts, the SQL function form of the DATETIMEFROMPARTS formatter (DateTimeFromPartsFunction),
 * which reads and checks the parts. DATEFROMPARTS and TIMEFROMPARTS build their values the same
 * way.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DateTimeException;
import java.time.LocalDateTime;

public class DatetimeFromPartsFunction extends FunctionBase {

   public DatetimeFromPartsFunction() {
      super("DATETIMEFROMPARTS", Types.TIMESTAMP, 7, 7);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      LocalDateTime value = fromParts(getName(), "datetime", args);
      return value == null ? null : Timestamp.valueOf(value);
   }

   /**
    * The seven parts in the formatter's order. A NULL part gives null. A part that is not a whole
    * number is the formatter's error (such as "Month is not a valid value."), and a part out of
    * its range (month 13, hour 24, a year outside 1 to 9999) is an error naming typeName.
    */
   static LocalDateTime fromParts(String name, String typeName, Object[] parts) throws Exception {
      String[] texts = new String[parts.length];
      for (int i = 0; i < parts.length; i++) {
         if (parts[i] == null) {
            return null;
         }
         // A whole number of any type, such as 5.0, is passed as its digits.
         BigDecimal number = converter.getValueAsDecimal(parts[i], null);
         boolean whole = number != null && number.stripTrailingZeros().scale() <= 0;
         texts[i] = whole ? number.toBigInteger().toString() : converter.getValueAsString(parts[i], "");
      }
      try {
         return Timestamp.valueOf(new DateTimeFromPartsFunction().evaluate(texts)).toLocalDateTime();
      } catch (DateTimeException | IllegalArgumentException e) {
         throw ExceptionFactory.create(name, "Cannot construct data type {0}, some of the arguments have values which are not valid.", typeName);
      }
   }
}
