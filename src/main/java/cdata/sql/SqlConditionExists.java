/*
 * Wraps the sub-query of an EXISTS test; it keeps the SqlExpression defaults, so isEvaluatable is
 * false and evaluate gives null, and clone copies the query.
 */
package cdata.sql;

/**
 * EXISTS (query).
 */
public class SqlConditionExists extends SqlConditionNode {
   private final SqlQueryStatement subQuery;

   public SqlConditionExists(SqlQueryStatement subQuery) {
      this.subQuery = subQuery;
   }

   public SqlQueryStatement getSubQuery() {
      return subQuery;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {subQuery};
   }

   @Override
   public Object clone() {
      return new SqlConditionExists(copy(subQuery));
   }
}
