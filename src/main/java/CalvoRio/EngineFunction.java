/*
 * EXPR, the function the engine evaluates an expression column through. The binder turns an
 * operation a <op> b into EXPR('<op>', a, b), and the parser wraps any other select-list
 * expression as EXPR(value); no other registered function answers that name.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class EngineFunction extends FunctionBase {
   private static final AddFunction ADD = new AddFunction();
   private static final SubtractFunction SUBTRACT = new SubtractFunction();
   private static final MultiplyFunction MULTIPLY = new MultiplyFunction();
   private static final DivideFunction DIVIDE = new DivideFunction();
   private static final EngineUtilityFunction MOD = new EngineUtilityFunction();
   private static final BitAndFunction BITAND = new BitAndFunction();
   private static final BitOrFunction BITOR = new BitOrFunction();
   private static final ConcatFunction CONCAT = new ConcatFunction(true);

   public EngineFunction() {
      super("EXPR", -99, 1, 3);
   }

   /**
    * One argument is the value itself. Three are the operator text and its operands: + adds, or
    * joins text when an operand is text; || joins text; -, *, /, %, &amp; and | go to SUBTRACT,
    * MULTIPLY, DIVIDE, MOD, BITAND and BITOR. A NULL operand gives NULL.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (args.length == 1) {
         return args[0];
      }
      String operator = args.length == 3 ? converter.getValueAsString(args[0], "").trim() : "";
      Object[] operands = new Object[] {args.length == 3 ? args[1] : null, args.length == 3 ? args[2] : null};
      switch (operator) {
         case "+":
            if (operands[0] instanceof String || operands[1] instanceof String) {
               return CONCAT.evaluate(context, operands);
            }
            return ADD.evaluate(context, operands);
         case "||":
            return CONCAT.evaluate(context, operands);
         case "-":
            return SUBTRACT.evaluate(context, operands);
         case "*":
            return MULTIPLY.evaluate(context, operands);
         case "/":
            return DIVIDE.evaluate(context, operands);
         case "%":
            return MOD.evaluate(context, operands);
         case "&":
            return BITAND.evaluate(context, operands);
         case "|":
            return BITOR.evaluate(context, operands);
         default:
            throw ExceptionFactory.create(getName(), "The operator '{0}' is not supported.", operator);
      }
   }
}
