/*
 * Represents a binary arithmetic or concatenation expression and folds it to a constant when both
 * operands can be evaluated. evaluate works on the operands' string forms: concatenation joins
 * them, and arithmetic parses them as BigDecimal and returns a plain number string.
 */
package cdata.sql;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * left operator right, for arithmetic and string concatenation.
 */
public class SqlOperationExpression extends SqlExpression {
   private final SqlOperationType operator;
   private final SqlExpression left;
   private final SqlExpression right;

   public SqlOperationExpression(SqlOperationType operator, SqlExpression left, SqlExpression right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }

   public SqlOperationType getOperator() {
      return operator;
   }

   public String getOperatorAsString() {
      return operator.getText();
   }

   public SqlExpression getLeft() {
      return left;
   }

   public SqlExpression getRight() {
      return right;
   }

   @Override
   public boolean isEvaluatable() {
      return left.isEvaluatable() && right.isEvaluatable();
   }

   /**
    * Numbers are computed exactly (integer division between integers); || and a + with a string
    * side concatenate; a NULL side gives NULL.
    */
   @Override
   public SqlValue evaluate() {
      SqlValue l = left.evaluate();
      SqlValue r = right.evaluate();
      // A Java null from either side is passed on as null, which is distinct from the SQL NULL
      // value returned just below.
      if (l == null || r == null) {
         return null;
      }
      if (l.isNull() || r.isNull()) {
         return SqlValue.getNullValueInstance();
      }
      // && binds tighter than ||, so CONCAT always concatenates while PLUS does so only with a
      // string side; a STRING 'a' plus a NUMBER 1 gives 'a1'.
      if (operator == SqlOperationType.CONCAT || operator == SqlOperationType.PLUS
         && (l.getValueType() == SqlValueType.STRING || r.getValueType() == SqlValueType.STRING)) {
         return new SqlValue(SqlValueType.STRING, l.getValueAsString("") + r.getValueAsString(""));
      }
      BigDecimal a = new BigDecimal(l.getValueAsString("").trim());
      BigDecimal b = new BigDecimal(r.getValueAsString("").trim());
      // With no fractional digits on either side, division truncates: 7 / 2 gives 3, while 7.0 / 2
      // gives 3.5 under DECIMAL64 precision; a zero divisor throws ArithmeticException.
      boolean integral = a.scale() <= 0 && b.scale() <= 0;
      BigDecimal result;
      switch (operator) {
         case PLUS:
            result = a.add(b);
            break;
         case MINUS:
            result = a.subtract(b);
            break;
         case MULTIPLY:
            result = a.multiply(b);
            break;
         case DIVIDE:
            result = integral ? a.divideToIntegralValue(b) : a.divide(b, MathContext.DECIMAL64);
            break;
         default:
            // Only MODULO reaches this branch, since CONCAT always returned earlier.
            result = a.remainder(b);
            break;
      }
      // Turns 2.50 into 2.5, and 100 into 100 rather than 1E+2.
      return new SqlValue(SqlValueType.NUMBER, result.stripTrailingZeros().toPlainString());
   }

   @Override
   protected Object[] parts() {
      return new Object[] {operator, left, right};
   }

   @Override
   public Object clone() {
      return new SqlOperationExpression(operator, copy(left), copy(right));
   }
}
