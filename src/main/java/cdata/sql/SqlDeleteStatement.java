package cdata.sql;

/**
 * DELETE FROM table [WHERE criteria]; the rows may come from a query instead.
 */
public class SqlDeleteStatement extends SqlStatement {
   private SqlQueryStatement select;

   public SqlDeleteStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * The query giving the rows to delete; null when the WHERE clause does.
    */
   public SqlQueryStatement getSelect() {
      return select;
   }

   public void setSelect(SqlSelectStatement select) {
      this.select = select;
   }

   @Override
   public Object clone() {
      SqlDeleteStatement copy = new SqlDeleteStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      select = copy(((SqlDeleteStatement)source).select);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), select);
   }
}
