/*
 * Models ALTER VIEW with the CREATE VIEW structure and no state of its own; the builder writes its
 * leading keyword by checking for this class inside the CREATE VIEW branch.
 */
package cdata.sql;

/**
 * ALTER VIEW view AS query.
 */
public class SqlAlterViewStatement extends SqlCreateViewStatement {

   public SqlAlterViewStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlAlterViewStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      super(tokenizer, dialect);
   }

   @Override
   public Object clone() {
      SqlAlterViewStatement copy = new SqlAlterViewStatement(null);
      copy.copyFrom(this);
      return copy;
   }
}
