/*
 * Represents an IS [NOT] DISTINCT FROM test as a column so it can sit in a select list; both
 * operands and the negation flag are kept, and nothing is evaluated here.
 */
package cdata.sql;

/**
 * left IS [NOT] DISTINCT FROM right as a select-list item.
 */
public class SqlDistinctFromColumn extends SqlColumn {
   private final SqlExpression left;
   private final SqlExpression right;
   private final boolean notDistinct;

   public SqlDistinctFromColumn(String columnName, SqlExpression left, SqlExpression right, boolean notDistinct) {
      this(columnName, null, left, right, notDistinct);
   }

   public SqlDistinctFromColumn(String columnName, String alias, SqlExpression left, SqlExpression right, boolean notDistinct) {
      // No table or inner expression goes to the base column, and the alias counts as given only
      // when non-null; the column name is whatever the caller passes.
      super(null, columnName, alias, alias != null, null);
      this.left = left;
      this.right = right;
      this.notDistinct = notDistinct;
   }

   public SqlExpression getLeft() {
      return left;
   }

   public SqlExpression getRight() {
      return right;
   }

   public boolean isNotDistinct() {
      return notDistinct;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), left, right, notDistinct);
   }

   @Override
   public Object clone() {
      // The clone keeps name and alias, copies both operands and carries the bound metadata over
      // through withMetadata.
      return withMetadata(new SqlDistinctFromColumn(getColumnName(), alias, copy(left), copy(right), notDistinct));
   }
}
