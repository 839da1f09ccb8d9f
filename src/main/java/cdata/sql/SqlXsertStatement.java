package cdata.sql;

import java.util.ArrayList;
import java.util.List;

import core.SqlTableParser;

/**
 * Base of INSERT and UPSERT: the target table, its columns, and the rows of VALUES or a query.
 */
public abstract class SqlXsertStatement extends SqlStatement {
   private SqlCollection<SqlExpression[]> rows = new SqlCollection<SqlExpression[]>();
   private SqlQueryStatement select;

   protected SqlXsertStatement(Dialect dialect) {
      super(dialect);
   }

   /**
    * Parses INSERT | UPSERT [INTO] table [(columns)] VALUES (row), ... | query. The first token is
    * consumed unchecked.
    */
   protected SqlXsertStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.NextToken();
      if (tokenizer.LookaheadToken2().equals("INTO")) {
         tokenizer.NextToken();
      }
      setTable(SqlTableParser.parseTable(tokenizer, dialect));
      if (tokenizer.LookaheadToken2().equals(SqlToken.Open.Value) && !SqlTableParser.isSelectAhead(tokenizer)) {
         tokenizer.NextToken();
         setColumns(SqlTableParser.parseColumnList(tokenizer, this));
         tokenizer.EnsureNextToken(SqlToken.Close.Value);
      }
      if (SqlTableParser.isSelectAhead(tokenizer)) {
         select = SqlTableParser.parseQuery(tokenizer, dialect);
         getParameterList().addAll(select.getParameterList());
         return;
      }
      tokenizer.EnsureNextToken("VALUES");
      while (true) {
         tokenizer.EnsureNextToken(SqlToken.Open.Value);
         List<SqlExpression> row = new ArrayList<SqlExpression>();
         while (true) {
            row.add(SqlTableParser.parseExpression(tokenizer, this));
            if (!tokenizer.LookaheadToken2().equals(",")) {
               break;
            }
            tokenizer.NextToken();
         }
         tokenizer.EnsureNextToken(SqlToken.Close.Value);
         rows.add(row.toArray(new SqlExpression[0]));
         if (!tokenizer.LookaheadToken2().equals(",")) {
            break;
         }
         tokenizer.NextToken();
      }
   }

   /**
    * The VALUES rows, one expression per column; changed in place by rewriters.
    */
   public SqlCollection<SqlExpression[]> getValues() {
      return rows;
   }

   public void setValues(SqlCollection<SqlExpression[]> rows) {
      this.rows = rows;
   }

   /**
    * The query giving the rows; null for VALUES.
    */
   public SqlQueryStatement getSelect() {
      return select;
   }

   public void setSelect(SqlQueryStatement select) {
      this.select = select;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      SqlXsertStatement xsert = (SqlXsertStatement)source;
      rows = copy(xsert.rows);
      select = copy(xsert.select);
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), rows == null ? null : rows.toArray(), select);
   }
}
