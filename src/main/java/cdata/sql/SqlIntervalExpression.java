/*
 * Holds an INTERVAL literal as immutable values: the sign and field names kept as text, and the
 * amount as a nested expression that can itself be copied and visited.
 */
package cdata.sql;

/**
 * INTERVAL [sign] value startField [TO endField].
 */
public class SqlIntervalExpression extends SqlExpression {
   private final String sign;
   private final SqlExpression ivValue;
   private final String startField;
   private final String endField;

   public SqlIntervalExpression(String sign, SqlExpression ivValue, String startField, String endField) {
      this.sign = sign;
      this.ivValue = ivValue;
      this.startField = startField;
      this.endField = endField;
   }

   public String getSign() {
      return sign;
   }

   public SqlExpression getIvValue() {
      return ivValue;
   }

   public String getStartField() {
      return startField;
   }

   public String getEndField() {
      return endField;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {sign, ivValue, startField, endField};
   }

   @Override
   public Object clone() {
      // Only the amount is deep-copied; the three strings are immutable, so the clone can share
      // them.
      return new SqlIntervalExpression(sign, copy(ivValue), startField, endField);
   }
}
