package cdata.sql;

/**
 * left [NOT] IN (query), or left operator ANY|ALL (query). It is a comparison whose right side is
 * the query as a sub-query expression, so the engine binds it as any other predicate.
 */
public class SqlConditionInSelect extends SqlCriteria {
   private final SqlExpression left;
   private final SqlQueryStatement rightQuery;
   private final boolean all;
   private final ComparisonType operator;

   public SqlConditionInSelect(SqlExpression left, SqlQueryStatement rightQuery, boolean all, ComparisonType operator) {
      super(left, operator, new SqlSubQueryExpression(rightQuery));
      this.left = left;
      this.rightQuery = rightQuery;
      this.all = all;
      this.operator = operator;
   }

   @Override
   public SqlExpression getLeft() {
      return left;
   }

   public SqlQueryStatement getRightQuery() {
      return rightQuery;
   }

   public boolean isAll() {
      return all;
   }

   @Override
   public ComparisonType getOperator() {
      return operator;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {left, rightQuery, all, operator};
   }

   @Override
   public Object clone() {
      return new SqlConditionInSelect(copy(left), copy(rightQuery), all, operator);
   }
}
