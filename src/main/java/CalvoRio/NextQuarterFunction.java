/*
 * Supplies NEXT_QUARTER bounds: the start is midnight on the first day of the next calendar
 * quarter, the end is midnight on the first day of the quarter after it, both turned into strings
 * by the connection's converter.
 */
package CalvoRio;

import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

class NextQuarterFunction extends DateMacroFunction {
   public NextQuarterFunction(ConnectionSettings cnn) {
      super(cnn);
   }

   @Override
   public String getName() {
      return "NEXT_QUARTER";
   }

   // first day of the next quarter
   @Override
   public SqlValueExpression getStartValue() {
      ExtendedDateTime dt = new ExtendedDateTime();
      // (month - 1) % 3 is the position within the quarter; for month 5 it is 1, so adding 2
      // months reaches month 7, the start of the next quarter.
      dt.addMonths(3 - (dt.getMonth() - 1) % 3);
      dt = new ExtendedDateTime(dt.getYear(), dt.getMonth(), 1, 0, 0, 0);
      return new SqlValueExpression(SqlValueType.DATETIME, settings.getConverter().convertToString(dt));
   }

   // first day of the quarter after the next one
   @Override
   public SqlValueExpression getEndValue() {
      ExtendedDateTime dt = new ExtendedDateTime();
      // Three months further than the start: for month 5, adding 5 reaches month 10.
      dt.addMonths(6 - (dt.getMonth() - 1) % 3);
      dt = new ExtendedDateTime(dt.getYear(), dt.getMonth(), 1, 0, 0, 0);
      return new SqlValueExpression(SqlValueType.DATETIME, settings.getConverter().convertToString(dt));
   }
}
