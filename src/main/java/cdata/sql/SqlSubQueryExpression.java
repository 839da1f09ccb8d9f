/*
 * Holds a query statement as an expression. parts exposes that query, so tree walks descend into
 * the subquery, and clone wraps a copy of it because the field is final.
 */
package cdata.sql;

/**
 * A query used as a value: (SELECT ...).
 */
public class SqlSubQueryExpression extends SqlExpression {
   private final SqlQueryStatement query;

   public SqlSubQueryExpression(SqlQueryStatement query) {
      this.query = query;
   }

   public SqlQueryStatement getQuery() {
      return query;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {query};
   }

   @Override
   public Object clone() {
      return new SqlSubQueryExpression(copy(query));
   }
}
