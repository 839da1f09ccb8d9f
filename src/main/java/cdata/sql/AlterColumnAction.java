package cdata.sql;

/**
 * ALTER [COLUMN] name to the type of its column definition.
 */
public class AlterColumnAction extends AlterTableAction {

   public AlterColumnAction(SqlCollection<SqlColumnDefinition> columnDefinitions) {
      super(SqlAlterOptions.ALTER_COLUMN, columnDefinitions, false);
   }

   @Override
   public Object clone() {
      return new AlterColumnAction(copy(getColumnDefinitions()));
   }
}
