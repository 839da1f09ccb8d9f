/*
 * Wraps an operation expression as a select-list column whose value and evaluability come straight
 * from that expression.
 */
package cdata.sql;

/**
 * An arithmetic or concatenation expression in a select list.
 */
public class SqlOperationColumn extends SqlColumn {

   public SqlOperationColumn(SqlOperationExpression expr) {
      this(null, expr);
   }

   public SqlOperationColumn(String alias, SqlOperationExpression expr) {
      // The fourth argument is true exactly when an alias was given.
      super(null, null, alias, alias != null, expr);
   }

   @Override
   public SqlValue evaluate() {
      return getExpr().evaluate();
   }

   @Override
   public boolean isEvaluatable() {
      return getExpr().isEvaluatable();
   }

   @Override
   public Object clone() {
      return withMetadata(new SqlOperationColumn(alias, (SqlOperationExpression)copy(getExpr())));
   }
}
