package cdata.sql;

import core.SqlTableParser;

/**
 * A statement named by its first word (COMMIT, ROLLBACK, MERGE, CACHE, CHECKCACHE, GETDELETED,
 * REPLICATE, KILL, RESET, MEMORYQUERY, LOADMEMORYQUERY) and carried out on the text as written:
 * the rest is read up to the end of the statement, its parameter markers into the parameter list.
 */
public class SqlCommandStatement extends SqlStatement {
   private String command;

   public SqlCommandStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      command = tokenizer.NextToken().Value.toUpperCase();
      while (!tokenizer.LookaheadToken2().IsEmpty()) {
         if (tokenizer.LookaheadToken2().IsParameter()) {
            SqlTableParser.parseParameter(tokenizer, this);
         } else {
            tokenizer.NextToken();
         }
      }
   }

   private SqlCommandStatement() {
      super(null);
   }

   /**
    * The first word, in upper case.
    */
   public String getCommand() {
      return command;
   }

   @Override
   public Object clone() {
      SqlCommandStatement copy = new SqlCommandStatement();
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      command = ((SqlCommandStatement)source).command;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), command);
   }
}
