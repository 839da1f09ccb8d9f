/*
 * Parses and represents an ALTER TABLE statement. SqlTableParser reads the table name and the
 * dialect reads the single action, which must be an AlterTableAction. clone and copyFrom give a
 * copy whose action comes from copy.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

/**
 * ALTER TABLE table action; the action is parsed by the dialect.
 */
public class SqlAlterTableStatement extends SqlStatement {
   private AlterTableAction alterTableAction;

   public SqlAlterTableStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * Parses ALTER TABLE table action, the action through the dialect's parseAlterAction. The first
    * token is consumed unchecked.
    */
   public SqlAlterTableStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      tokenizer.EnsureNextIdentifier("TABLE");
      setTable(SqlTableParser.parseTable(tokenizer, dialect));
      // Read before parseAlterAction consumes input, so the error below can quote it.
      SqlToken token = tokenizer.LookaheadToken2();
      // With no dialect, a fresh Dialect does the parsing.
      AlterAction action = (dialect != null ? dialect : new Dialect()).parseAlterAction(tokenizer);
      // instanceof is false for null too, so a missing action raises the same error.
      if (!(action instanceof AlterTableAction)) {
         throw tokenizer.MalformedSql(ErrorMessages.format("Unexpected token encountered: [{0}].", token.Value));
      }
      alterTableAction = (AlterTableAction)action;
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
      // The cast throws ClassCastException if source is any other statement type.
      alterTableAction = copy(((SqlAlterTableStatement)source).alterTableAction);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), alterTableAction);
   }
}
