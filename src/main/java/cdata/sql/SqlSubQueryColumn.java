/*
 * Wraps a subquery expression as a select-list column that carries only an optional alias; clone
 * rebuilds it around a copy of that expression.
 */
package cdata.sql;

/**
 * A scalar subquery in a select list.
 */
public class SqlSubQueryColumn extends SqlColumn {

   public SqlSubQueryColumn(String alias, SqlSubQueryExpression expr) {
      super(null, null, alias, alias != null, expr);
   }

   @Override
   public Object clone() {
      return withMetadata(new SqlSubQueryColumn(alias, (SqlSubQueryExpression)copy(getExpr())));
   }
}
