/*
 * Adds a SELECT INTO target table to an ordinary select. Cloning builds an instance with a null
 * dialect and lets the inherited copyFrom restore the dialect and select clauses before the target
 * table is copied, and parts joins the target table onto the select's parts.
 */
package cdata.sql;

/**
 * SELECT ... INTO table FROM ...: a query whose rows go into a new table.
 */
public class SqlSelectIntoStatement extends SqlSelectStatement {
   private SqlTable intoTable;

   public SqlSelectIntoStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlTable getIntoTable() {
      return intoTable;
   }

   public void setIntoTable(SqlTable intoTable) {
      this.intoTable = intoTable;
   }

   @Override
   public Object clone() {
      SqlSelectIntoStatement copy = new SqlSelectIntoStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      // The source must be a SqlSelectIntoStatement, or this cast throws ClassCastException.
      intoTable = copy(((SqlSelectIntoStatement)source).intoTable);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), intoTable);
   }
}
