package cdata.sql;

/**
 * A table-valued function name(values) [AS alias [(columns)]], or a VALUES list used as a table.
 */
public class SqlTableValues extends SqlNode {
   private final String name;
   private final String alias;
   private final SqlCollection<SqlExpression> values;
   private final SqlCollection<SqlExpression> columns;

   /**
    * columns is null when no column list was written.
    */
   public SqlTableValues(String name, String alias, SqlCollection<SqlExpression> values, SqlCollection<SqlExpression> columns) {
      this.name = name;
      this.alias = alias;
      this.values = values;
      this.columns = columns;
   }

   public String getName() {
      return name;
   }

   public String getAlias() {
      return alias;
   }

   public SqlCollection<SqlExpression> getValues() {
      return values;
   }

   public SqlCollection<SqlExpression> getColumns() {
      return columns;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {name, alias, values, columns};
   }

   @Override
   public Object clone() {
      return new SqlTableValues(name, alias, copy(values), copy(columns));
   }
}
