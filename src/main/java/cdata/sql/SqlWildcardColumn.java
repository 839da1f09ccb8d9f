/*
 * A select-list wildcard: its column name is "*", with a table for table.* or a null table for a
 * bare *.
 */
package cdata.sql;

/**
 * * or table.* in a select list.
 */
public class SqlWildcardColumn extends SqlColumn {

   public SqlWildcardColumn() {
      this(null);
   }

   public SqlWildcardColumn(SqlTable table) {
      super(table, "*", null, false, null);
   }

   @Override
   public Object clone() {
      return withMetadata(new SqlWildcardColumn(copy(getTable())));
   }
}
