package cdata.sql;

/**
 * CREATE VIEW view AS query; the view is the statement's table.
 */
public class SqlCreateViewStatement extends SqlStatement {
   private SqlQueryStatement query;

   public SqlCreateViewStatement(Dialect dialect) {
      super(dialect);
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
