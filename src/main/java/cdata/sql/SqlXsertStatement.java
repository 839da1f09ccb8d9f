package cdata.sql;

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
