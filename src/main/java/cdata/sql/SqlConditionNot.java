/*
 * Negates one boolean expression, folding it to a constant when the inner expression is constant.
 */
package cdata.sql;

/**
 * NOT condition.
 */
public class SqlConditionNot extends SqlConditionNode {
   private final SqlExpression condition;

   public SqlConditionNot(SqlExpression condition) {
      this.condition = condition;
   }

   public SqlExpression getCondition() {
      return condition;
   }

   @Override
   public boolean isEvaluatable() {
      return condition.isEvaluatable();
   }

   @Override
   public SqlValue evaluate() {
      SqlValue value = condition.evaluate();
      // A null result (the inner expression is not constant) and SQL NULL both pass through
      // unchanged, since NOT NULL is NULL; otherwise the value, read as a boolean with false as
      // fallback argument, is inverted.
      return value == null || value.isNull() ? value : bool(!value.getValueAsBool(false));
   }

   @Override
   protected Object[] parts() {
      return new Object[] {condition};
   }

   @Override
   public Object clone() {
      return new SqlConditionNot(copy(condition));
   }
}
