/*
 * Records a table rename as an ALTER TABLE action holding only the target table.
 */
package cdata.sql;

/**
 * RENAME TO new name.
 */
public class ReNameTableAction extends AlterTableAction {
   /**
    * Not final, because getTableTo assigns it after construction.
    */
   private SqlTable nameToTable;

   public ReNameTableAction(SqlTable nameToTable) {
      super(SqlAlterOptions.RENAME_TABLE, new SqlCollection<SqlColumnDefinition>(), false);
      this.nameToTable = nameToTable;
   }

   public SqlTable getNameToTable() {
      return nameToTable;
   }

   /**
    * Sets the new name (SqlModifier calls it so).
    */
   public void getTableTo(SqlTable nameToTable) {
      this.nameToTable = nameToTable;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), nameToTable);
   }

   @Override
   public Object clone() {
      // The clone is built from copy of the target table, not from the field itself.
      return new ReNameTableAction(copy(nameToTable));
   }
}
