package cdata.sql;

import CalvoRio.ErrorMessages;
import CalvoRio.StringUtil2;
import core.SqlTableParser;

/**
 * DELETE FROM table [WHERE criteria]; the rows may come from a query instead.
 */
public class SqlDeleteStatement extends SqlStatement {
   private SqlQueryStatement select;

   public SqlDeleteStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * Parses DELETE [FROM] table [WHERE criteria]. The first token is consumed unchecked.
    */
   public SqlDeleteStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      if (tokenizer.LookaheadToken2().equals("FROM")) {
         tokenizer.NextToken();
      }
      SqlTable parsedTable = SqlTableParser.parseTable(tokenizer, dialect);
      if (StringUtil2.isNullOrEmpty(parsedTable.getName())) {
         throw tokenizer.MalformedSql(ErrorMessages.get("Expected table name but statement ended prematurely."));
      }
      setTable(parsedTable);
      setCriteria(SqlTableParser.parseWhereClause(tokenizer, this));
   }

   /**
    * The query giving the rows to delete; null when the WHERE clause does.
    */
   public SqlQueryStatement getSelect() {
      return select;
   }

   public void setSelect(SqlSelectStatement select) {
      this.select = select;
   }

   @Override
   public Object clone() {
      SqlDeleteStatement copy = new SqlDeleteStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      select = copy(((SqlDeleteStatement)source).select);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), select);
   }
}
