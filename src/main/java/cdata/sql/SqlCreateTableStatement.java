package cdata.sql;

/**
 * CREATE TABLE table (column definitions).
 */
public class SqlCreateTableStatement extends SqlStatement {
   private SqlCollection<SqlColumnDefinition> columnDefinitions = new SqlCollection<SqlColumnDefinition>();

   public SqlCreateTableStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlCollection<SqlColumnDefinition> getColumnDefinitions() {
      return columnDefinitions;
   }

   public void setColumnDefinition(SqlCollection<SqlColumnDefinition> columnDefinitions) {
      this.columnDefinitions = columnDefinitions;
   }

   @Override
   public Object clone() {
      SqlCreateTableStatement copy = new SqlCreateTableStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      columnDefinitions = copy(((SqlCreateTableStatement)source).columnDefinitions);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), columnDefinitions);
   }
}
