/*
 * Converts a time-like value to text. Time and DateTimeValue are formatted with the configured
 * time format and culture, defaulting to HH:mm:ss.fff; a TimeInterval uses its own toString, null
 * stays null, and any other type raises an EvaluationException.
 */
package CalvoRio;

import java.sql.Time;

class TimeValueCast extends ValueConverter {
   @Override
   public Object convert(Object obj, TransferOptions options) throws Exception {
      if (obj == null) {
         return null;
      } else {
         String format = "HH:mm:ss.fff";
         if (!StringUtil2.isNullOrEmpty(options.timeFormat)) {
            format = options.timeFormat;
         }

         if (obj instanceof Time) {
            return (new DateTimeValue((Time)obj)).formatWith(format, options.formatCulture);
         } else if (obj instanceof DateTimeValue) {
            return ((DateTimeValue)obj).formatWith(format, options.formatCulture);
         } else if (obj instanceof TimeInterval) {
            return obj.toString();
         } else {
            throw new EvaluationException("TimeValueCast", "The column type() is not the same as the object type(" + obj.getClass().getName() + ")");
         }
      }
   }
}
