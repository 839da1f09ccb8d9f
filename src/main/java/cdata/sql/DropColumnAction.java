/*
 * ALTER TABLE action that drops its columns.
 */
package cdata.sql;

/**
 * DROP [COLUMN] [IF EXISTS] name.
 */
public class DropColumnAction extends AlterTableAction {

   /**
    * The option is fixed to DROP_COLUMN; callers supply only the columns and the IF EXISTS flag.
    */
   public DropColumnAction(SqlCollection<SqlColumnDefinition> columnDefinitions, boolean ifExists) {
      super(SqlAlterOptions.DROP_COLUMN, columnDefinitions, ifExists);
   }

   @Override
   public Object clone() {
      return new DropColumnAction(copy(getColumnDefinitions()), hasIfExistsForColumn());
   }
}
