package cdata.sql;

/**
 * A boolean node: a comparison, AND/OR, NOT, EXISTS or a subquery condition.
 */
public abstract class SqlConditionNode extends SqlExpression {

   @Override
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      visitor.visit(this);
      super.accept(visitor);
   }

   static SqlValue bool(boolean value) {
      return new SqlValue(SqlValueType.BOOLEAN, String.valueOf(value));
   }
}
