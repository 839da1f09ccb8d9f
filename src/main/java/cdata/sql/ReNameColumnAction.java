/*
 * Records a column rename as an ALTER TABLE action holding the old and new column; parts adds both
 * to the base parts, and clone copies both.
 */
package cdata.sql;

/**
 * RENAME [COLUMN] old TO new.
 */
public class ReNameColumnAction extends AlterTableAction {
   private final SqlGeneralColumn srcColumn;
   private final SqlGeneralColumn nameToColumn;

   public ReNameColumnAction(SqlGeneralColumn srcColumn, SqlGeneralColumn nameToColumn) {
      // A rename defines no columns, so the base gets an empty definition collection.
      super(SqlAlterOptions.RENAME_COLUMN, new SqlCollection<SqlColumnDefinition>(), false);
      this.srcColumn = srcColumn;
      this.nameToColumn = nameToColumn;
   }

   public SqlGeneralColumn getSrcColumn() {
      return srcColumn;
   }

   public SqlGeneralColumn getNameToColumn() {
      return nameToColumn;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), srcColumn, nameToColumn);
   }

   @Override
   public Object clone() {
      return new ReNameColumnAction(copy(srcColumn), copy(nameToColumn));
   }
}
