package cdata.sql;

/**
 * left AND right, or left OR right.
 */
public class SqlCondition extends SqlConditionNode {
   private final SqlExpression left;
   private final SqlLogicalOperator logicOp;
   private final SqlExpression right;

   public SqlCondition(SqlExpression left, SqlLogicalOperator logicOp, SqlExpression right) {
      this.left = left;
      this.logicOp = logicOp;
      this.right = right;
   }

   public SqlExpression getLeft() {
      return left;
   }

   public SqlLogicalOperator getLogicOp() {
      return logicOp;
   }

   public SqlExpression getRight() {
      return right;
   }

   @Override
   public boolean isEvaluatable() {
      return left.isEvaluatable() && right.isEvaluatable();
   }

   /**
    * Three-valued: AND is false when a side is false, OR is true when a side is true, and NULL
    * otherwise when a side is NULL.
    */
   @Override
   public SqlValue evaluate() {
      SqlValue l = left.evaluate();
      SqlValue r = right.evaluate();
      if (l == null || r == null) {
         return null;
      }
      boolean decides = logicOp == SqlLogicalOperator.Or;
      if (!l.isNull() && l.getValueAsBool(false) == decides || !r.isNull() && r.getValueAsBool(false) == decides) {
         return bool(decides);
      }
      return l.isNull() || r.isNull() ? SqlValue.getNullValueInstance() : bool(!decides);
   }

   @Override
   protected Object[] parts() {
      return new Object[] {left, logicOp, right};
   }

   @Override
   public Object clone() {
      return new SqlCondition(copy(left), logicOp, copy(right));
   }
}
