package cdata.sql;

import core.SqlTableParser;

/**
 * CREATE VIEW view AS query; the view is the statement's table.
 */
public class SqlCreateViewStatement extends SqlStatement {
   private SqlQueryStatement query;

   public SqlCreateViewStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * Parses CREATE VIEW view AS query, or ALTER VIEW; the first token is consumed unchecked.
    */
   public SqlCreateViewStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      tokenizer.EnsureNextIdentifier("VIEW");
      setTable(SqlTableParser.parseTable(tokenizer, dialect));
      tokenizer.EnsureNextToken("AS");
      query = SqlTableParser.parseQuery(tokenizer, dialect);
      getParameterList().addAll(query.getParameterList());
   }

   public SqlQueryStatement getQuery() {
      return query;
   }

   public void setQuery(SqlQueryStatement query) {
      this.query = query;
   }

   @Override
   public Object clone() {
      SqlCreateViewStatement copy = new SqlCreateViewStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      query = copy(((SqlCreateViewStatement)source).query);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), query);
   }
}
