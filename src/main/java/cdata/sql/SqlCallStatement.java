package cdata.sql;

import CalvoRio.ErrorMessages;
import CalvoRio.StringUtil2;
import core.SqlTableParser;

/**
 * CALL procedure [(arguments)]: each argument, a value or a parameter marker, is in the parameter
 * list in its order.
 */
public class SqlCallStatement extends SqlStatement {

   public SqlCallStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlCallStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(dialect);
      tokenizer.EnsureNextIdentifier("CALL");
      SqlTable procedure = SqlTableParser.parseTable(tokenizer, dialect);
      if (StringUtil2.isNullOrEmpty(procedure.getName())) {
         throw tokenizer.MalformedSql(ErrorMessages.get("Expected stored procedure name but statement ended prematurely."));
      }
      setTable(procedure);
      if (!tokenizer.LookaheadToken2().equals(SqlToken.Open.Value)) {
         return;
      }
      tokenizer.NextToken();
      while (!tokenizer.LookaheadToken2().equals(SqlToken.Close.Value)) {
         SqlToken token = tokenizer.LookaheadToken2();
         SqlExpression argument = SqlTableParser.parseExpression(tokenizer, this);
         if (!(argument instanceof SqlValueExpression)) {
            throw tokenizer.MalformedSql(ErrorMessages.format("Expected value but found {0}.", token.Value));
         }
         // Parameter markers are already in the list; literal values join them in order.
         if (!((SqlValueExpression)argument).isParameter()) {
            values.add((SqlValueExpression)argument);
         }
         if (!tokenizer.LookaheadToken2().equals(",")) {
            break;
         }
         tokenizer.NextToken();
      }
      tokenizer.EnsureNextToken(SqlToken.Close.Value);
   }

   /**
    * The name of the procedure called.
    */
   public String getSPName() {
      return getTableName();
   }

   @Override
   public Object clone() {
      SqlCallStatement copy = new SqlCallStatement(null);
      copy.copyFrom(this);
      return copy;
   }
}
