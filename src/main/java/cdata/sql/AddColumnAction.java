/*
 * Holds the ADD [COLUMN] action of ALTER TABLE, built by Dialect.parseAlterAction and written by
 * buildAlterAction, which reads the keyword flag to choose between " ADD " and " ADD COLUMN ".
 */
package cdata.sql;

/**
 * ADD [COLUMN] [IF NOT EXISTS] column definition.
 */
public class AddColumnAction extends AlterTableAction {
   private final boolean columnKeyword;

   public AddColumnAction(SqlCollection<SqlColumnDefinition> columnDefinitions, boolean ifNotExists, boolean columnKeyword) {
      super(SqlAlterOptions.ADD_COLUMN, columnDefinitions, ifNotExists);
      this.columnKeyword = columnKeyword;
   }

   /**
    * ADD COLUMN was written rather than ADD.
    */
   public boolean hasColumnKeyword() {
      return columnKeyword;
   }

   @Override
   protected Object[] parts() {
      // The keyword flag is appended after the base parts, so the ADD and ADD COLUMN spellings of
      // the same definition are kept apart in the node's parts.
      return join(super.parts(), columnKeyword);
   }

   @Override
   public Object clone() {
      // The base's ifExistsForColumn flag holds the IF NOT EXISTS choice here and is passed back
      // unchanged.
      return new AddColumnAction(copy(getColumnDefinitions()), hasIfExistsForColumn(), columnKeyword);
   }
}
