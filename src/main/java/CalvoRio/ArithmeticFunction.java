/*
 * Base of the engine's two-operand functions (ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD, BITAND, BITOR):
 * both operands are read as exact decimals, and a NULL operand gives NULL.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.math.BigDecimal;

abstract class ArithmeticFunction extends FunctionBase {

   protected ArithmeticFunction(String name, int returnType) {
      super(name, returnType, 2, 2);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0]) || isNull(args[1])) {
         return null;
      }
      return compute(toNumber(args[0]), toNumber(args[1]));
   }

   protected abstract Object compute(BigDecimal left, BigDecimal right) throws Exception;

   /**
    * Text that is not a number is an error, not zero.
    */
   private BigDecimal toNumber(Object value) throws Exception {
      BigDecimal number = converter.getValueAsDecimal(value, null);
      if (number == null) {
         throw ExceptionFactory.create(getName(), "The value '{0}' is not a number.", value);
      }
      return number;
   }

   /**
    * The error of a zero divisor, for DIVIDE and MOD.
    */
   protected void checkDivisor(BigDecimal divisor) throws EvaluationException {
      if (divisor.signum() == 0) {
         throw ExceptionFactory.create(getName(), "Divide by zero error encountered.");
      }
   }
}
