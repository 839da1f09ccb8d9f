package cdata.sql;

/**
 * A change to a table: its option says which, and the column definitions it adds, changes or
 * drops.
 */
public abstract class AlterTableAction extends AlterAction {
   private final SqlAlterOptions alterOption;
   private SqlCollection<SqlColumnDefinition> columnDefinitions;
   private final boolean ifExistsForColumn;

   protected AlterTableAction(SqlAlterOptions alterOption, SqlCollection<SqlColumnDefinition> columnDefinitions, boolean ifExistsForColumn) {
      this.alterOption = alterOption;
      this.columnDefinitions = columnDefinitions;
      this.ifExistsForColumn = ifExistsForColumn;
   }

   public SqlAlterOptions getAlterOption() {
      return alterOption;
   }

   public SqlCollection<SqlColumnDefinition> getColumnDefinitions() {
      return columnDefinitions;
   }

   public void setColumnDefinitions(SqlCollection<SqlColumnDefinition> columnDefinitions) {
      this.columnDefinitions = columnDefinitions;
   }

   /**
    * IF EXISTS (DROP) or IF NOT EXISTS (ADD) was written before the column.
    */
   public boolean hasIfExistsForColumn() {
      return ifExistsForColumn;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {alterOption, columnDefinitions, ifExistsForColumn};
   }
}
