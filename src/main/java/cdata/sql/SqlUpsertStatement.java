package cdata.sql;

/**
 * UPSERT INTO table [(columns)] VALUES (...), ... | query: inserts the rows, updating those whose
 * key exists.
 */
public class SqlUpsertStatement extends SqlXsertStatement {

   public SqlUpsertStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlUpsertStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(tokenizer, dialect);
   }

   @Override
   public Object clone() {
      SqlUpsertStatement copy = new SqlUpsertStatement(null);
      copy.copyFrom(this);
      return copy;
   }
}
