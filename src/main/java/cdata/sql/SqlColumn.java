package cdata.sql;

/**
 * An item of a select list, an assignment or a column reference: [table.]name [AS alias].
 */
public abstract class SqlColumn extends SqlExpression {
   private SqlTable table;
   private final String columnName;
   final String alias;
   private final boolean hasAlias;
   private final SqlExpression expr;
   private SqlColumnMeta metadata;

   /**
    * expr is the inner expression of an operation, subquery or constant column.
    */
   protected SqlColumn(SqlTable table, String columnName, String alias, boolean hasAlias, SqlExpression expr) {
      this.table = table;
      this.columnName = columnName;
      this.alias = alias;
      this.hasAlias = hasAlias;
      this.expr = expr;
   }

   public String getColumnName() {
      return columnName;
   }

   /**
    * The alias, or the column name when there is none.
    */
   public String getAlias() {
      return alias != null ? alias : columnName;
   }

   /**
    * Whether an alias was written.
    */
   public boolean hasAlias() {
      return hasAlias;
   }

   public SqlTable getTable() {
      return table;
   }

   public void setTable(SqlTable table) {
      this.table = table;
   }

   public String getTableName() {
      return table == null ? null : table.getName();
   }

   /**
    * The value assigned to the column (UPDATE SET, EXEC arguments); null here.
    */
   public SqlExpression getValueExpr() {
      return null;
   }

   public SqlExpression getExpr() {
      return expr;
   }

   public SqlColumnMeta getMetadata() {
      return metadata;
   }

   public void setMetadata(SqlColumnMeta metadata) {
      this.metadata = metadata;
   }

   /**
    * Gives a copy made by a subclass's clone() this column's metadata.
    */
   protected SqlColumn withMetadata(SqlColumn copy) {
      copy.metadata = metadata;
      return copy;
   }

   /**
    * Calls visit for the column, then walks the expressions below it; the table qualifier is not
    * a table of the statement and is not visited.
    */
   @Override
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      visitor.visit(this);
      for (Object part : parts()) {
         if (part != table) {
            acceptPart(part, visitor);
         }
      }
   }

   @Override
   protected Object[] parts() {
      return new Object[] {table, columnName, alias, hasAlias, expr};
   }
}
