/*
 * Represents an INSERT statement; parsing, parts and state copying are all inherited from
 * SqlXsertStatement, and clone fills an empty instance through copyFrom.
 */
package cdata.sql;

/**
 * INSERT INTO table [(columns)] VALUES (...), ... | query.
 */
public class SqlInsertStatement extends SqlXsertStatement {

   public SqlInsertStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlInsertStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(tokenizer, dialect);
   }

   @Override
   public Object clone() {
      SqlInsertStatement copy = new SqlInsertStatement(null);
      copy.copyFrom(this);
      return copy;
   }
}
