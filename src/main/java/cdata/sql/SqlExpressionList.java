package cdata.sql;

/**
 * A parenthesised list of expressions: a row or the values of an IN list.
 */
public class SqlExpressionList extends SqlExpression {
   private final SqlExpression[] exprList;

   public SqlExpressionList(SqlExpression[] exprList) {
      this.exprList = exprList;
   }

   public SqlExpression[] getExprList() {
      return exprList;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {exprList};
   }

   @Override
   public Object clone() {
      return new SqlExpressionList(copy(exprList));
   }
}
