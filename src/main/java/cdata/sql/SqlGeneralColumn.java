/*
 * Represents a column reference, optionally qualified by a table, aliased, collated or paired with
 * a value for an assignment. Every overload feeds the six-argument constructor; the overloads
 * taking an alias set hasAlias from alias != null, the widest two take it as given, and the rest
 * leave it false.
 */
package cdata.sql;

/**
 * A plain column reference, [table.]name [AS alias] [COLLATE collation], or an assignment
 * name = value.
 */
public class SqlGeneralColumn extends SqlColumn {
   /**
    * Right-hand value when the column is the target of an assignment, name = value; null for a
    * plain reference.
    */
   private final SqlExpression valueExpr;
   /**
    * Collation name as written; null when the column carries none.
    */
   private final String collation;

   public SqlGeneralColumn(String columnName) {
      this(null, columnName, null, null, false, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName) {
      this(table, columnName, null, null, false, null);
   }

   public SqlGeneralColumn(String columnName, SqlExpression valueExpr) {
      this(null, columnName, null, valueExpr, false, null);
   }

   public SqlGeneralColumn(String columnName, String alias) {
      this(null, columnName, alias, null, alias != null, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName, String alias) {
      this(table, columnName, alias, null, alias != null, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName, SqlExpression valueExpr) {
      this(table, columnName, null, valueExpr, false, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName, String alias, SqlExpression valueExpr) {
      this(table, columnName, alias, valueExpr, alias != null, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName, String alias, SqlExpression valueExpr, boolean hasAlias) {
      this(table, columnName, alias, valueExpr, hasAlias, null);
   }

   public SqlGeneralColumn(SqlTable table, String columnName, String alias, SqlExpression valueExpr, boolean hasAlias, String collation) {
      super(table, columnName, alias, hasAlias, null);
      this.valueExpr = valueExpr;
      this.collation = collation;
   }

   @Override
   public SqlExpression getValueExpr() {
      return valueExpr;
   }

   public String getCollation() {
      return collation;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), valueExpr, collation);
   }

   @Override
   public Object clone() {
      // The clone copies table and value expression, keeps alias flag and collation, and carries
      // metadata over through withMetadata.
      return withMetadata(new SqlGeneralColumn(copy(getTable()), getColumnName(), alias, copy(valueExpr), hasAlias(), collation));
   }
}
