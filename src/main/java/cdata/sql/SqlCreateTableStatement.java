/*
 * Parses CREATE TABLE into a table plus an ordered list of column definitions. Each
 * comma-separated item inside the parentheses is either a column definition, parsed by the
 * dialect, or a PRIMARY KEY constraint that flags definitions as keys. The flagging scans only
 * definitions already added, so a constraint takes effect only on columns declared before it.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

/**
 * CREATE TABLE table (column definitions).
 */
public class SqlCreateTableStatement extends SqlStatement {
   private SqlCollection<SqlColumnDefinition> columnDefinitions = new SqlCollection<SqlColumnDefinition>();

   public SqlCreateTableStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * Parses CREATE TABLE table (column definition, ..., [CONSTRAINT name] PRIMARY KEY (columns));
    * the key columns of the constraint are marked IsKey. The first token is consumed unchecked.
    */
   public SqlCreateTableStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      tokenizer.EnsureNextIdentifier("TABLE");
      setTable(SqlTableParser.parseTable(tokenizer, dialect));
      tokenizer.EnsureNextToken(SqlToken.Open.Value);
      // Without a dialect a default Dialect instance parses the column definitions, so a null
      // dialect still works.
      Dialect hooks = dialect != null ? dialect : new Dialect();
      while (true) {
         SqlToken token = tokenizer.LookaheadToken2();
         if (token.equals("CONSTRAINT") || token.equals("PRIMARY")) {
            // CONSTRAINT and its name are skipped, so the constraint name is not kept; the
            // constraint parser then starts at the following token.
            if (token.equals("CONSTRAINT")) {
               tokenizer.NextToken();
               tokenizer.NextToken();
            }
            TableConstraint key = SqlTableParser.parseTableConstraint(tokenizer, this);
            // Any other constraint kind, even one parsed correctly, is rejected here.
            if (key.getConstraintType() != TableConstraint.ConstraintType.PRIMARY_KEY) {
               throw tokenizer.MalformedSql(ErrorMessages.get("Only a PRIMARY KEY constraint can be given in CREATE TABLE."));
            }
            // Matching ignores case and uses |= so a column stays a key once flagged; a key column
            // declared later, as in PRIMARY KEY (id) before id, flags nothing.
            for (SqlColumn column : key.getColumns()) {
               for (SqlColumnDefinition definition : columnDefinitions) {
                  definition.IsKey |= definition.ColumnName.equalsIgnoreCase(column.getColumnName());
               }
            }
         } else {
            columnDefinitions.add(hooks.parseColumnDefinition(tokenizer));
         }
         // Anything other than a comma ends the list; the closing parenthesis is then required, so
         // a stray token fails there.
         if (!tokenizer.LookaheadToken2().equals(",")) {
            break;
         }
         tokenizer.NextToken();
      }
      tokenizer.EnsureNextToken(SqlToken.Close.Value);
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
