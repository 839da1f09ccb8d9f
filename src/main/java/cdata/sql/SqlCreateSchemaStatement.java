/*
 * Parses and holds CREATE SCHEMA name, keeping only the schema name beyond the inherited statement
 * state.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;

/**
 * CREATE SCHEMA name.
 */
public class SqlCreateSchemaStatement extends SqlStatement {
   private String schemaName;

   public SqlCreateSchemaStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * The first token is consumed unchecked.
    */
   public SqlCreateSchemaStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      tokenizer.EnsureNextIdentifier("SCHEMA");
      SqlToken name = tokenizer.NextToken();
      // An empty token means the text ended after SCHEMA; the name is taken from a single token as
      // is, so no qualifier is split off.
      if (name.IsEmpty()) {
         throw tokenizer.MalformedSql(ErrorMessages.get("Expected schema name but statement ended prematurely."));
      }
      schemaName = name.Value;
   }

   public String getSchemaName() {
      return schemaName;
   }

   @Override
   public Object clone() {
      // The dialect is left null; copyFrom then sets the schema name, with everything else coming
      // from SqlStatement.copyFrom.
      SqlCreateSchemaStatement copy = new SqlCreateSchemaStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      schemaName = ((SqlCreateSchemaStatement)source).schemaName;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), schemaName);
   }
}
