package cdata.sql;

/**
 * A node of an SQL expression tree.
 */
public abstract class SqlExpression extends SqlNode implements ISqlElement {

   /**
    * The value of a constant expression, or null when the expression is not constant.
    */
   public SqlValue evaluate() {
      return null;
   }

   /**
    * As evaluate(); when lenient, a value that cannot be computed (such as a number that does not
    * parse) gives null instead of an error.
    */
   public SqlValue evaluate(boolean lenient) {
      try {
         return evaluate();
      } catch (RuntimeException e) {
         if (lenient) {
            return null;
         }
         throw e;
      }
   }

   /**
    * True when the expression holds no column, parameter or query, so that evaluate() computes it.
    */
   public boolean isEvaluatable() {
      return false;
   }
}
