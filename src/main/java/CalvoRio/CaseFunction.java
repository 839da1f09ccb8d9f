package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * CASE with its parameters laid out as [operand or NO_OPERAND, when1, then1, ..., else]. Without
 * an operand a WHEN holds when it is true; with one, when it equals the operand (text compared by
 * the context's case rule), which a NULL operand never does. No WHEN holding gives the ELSE value,
 * or NULL without one.
 */
public class CaseFunction extends FunctionBase {
   /**
    * The operand's value for a CASE written without an operand; a null operand is one whose value
    * is NULL.
    */
   public static final Object NO_OPERAND = new Object();

   private final boolean serverSide;

   public CaseFunction() {
      this(false);
   }

   public CaseFunction(boolean serverSide) {
      super("CASE", -99, 2, -1);
      this.serverSide = serverSide;
   }

   @Override
   public boolean isServerSideFunction() {
      return serverSide;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      Object operand = args[0];
      int i = 1;
      for (; i + 1 < args.length; i += 2) {
         if (operand == NO_OPERAND ? converter.getValueAsBoolean(args[i], false) : operand != null && matches(context, operand, args[i])) {
            return args[i + 1];
         }
      }
      return i < args.length ? args[i] : null;
   }

   private boolean matches(FunctionEvaluationContext context, Object operand, Object when) throws Exception {
      if (isNull(when)) {
         return false;
      }
      if (operand instanceof Number && when instanceof Number) {
         return converter.getValueAsDecimal(operand, null).compareTo(converter.getValueAsDecimal(when, null)) == 0;
      }
      String left = converter.getValueAsString(operand, null);
      String right = converter.getValueAsString(when, null);
      return context != null && context.isCaseSensitive() ? left.equals(right) : left.equalsIgnoreCase(right);
   }
}
