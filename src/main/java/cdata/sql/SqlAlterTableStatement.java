package cdata.sql;

/**
 * ALTER TABLE table action; the action is parsed by the dialect.
 */
public class SqlAlterTableStatement extends SqlStatement {
   private AlterTableAction alterTableAction;

   public SqlAlterTableStatement(Dialect dialect) {
      super(dialect);
   }

   public AlterTableAction getAlterTableAction() {
      return alterTableAction;
   }

   public void setAlterTableAction(AlterTableAction alterTableAction) {
      this.alterTableAction = alterTableAction;
   }

   @Override
   public Object clone() {
      SqlAlterTableStatement copy = new SqlAlterTableStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      alterTableAction = copy(((SqlAlterTableStatement)source).alterTableAction);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), alterTableAction);
   }
}
