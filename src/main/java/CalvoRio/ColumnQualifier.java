package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;

/**
 * Qualifies each unqualified column of a statement with the one table of a collection it belongs
 * to.
 */
final class ColumnQualifier extends QueryVisitorBase {
   private final SqlCollection<SqlTable> tables;

   public ColumnQualifier(SqlCollection<SqlTable> tables) {
      this.tables = tables;
   }

   @Override
   public void visit(SqlColumn column) {
      qualify(column, this.tables, null);
   }

   /**
    * Looks for the column's table in tables, then in otherTables. A column that already has a
    * table, or that no single table of a collection holds, is left as it is.
    */
   public static void qualify(SqlColumn column, SqlCollection<SqlTable> tables, SqlCollection<SqlTable> otherTables) {
      if (!(column instanceof SqlGeneralColumn) || column.getTable() != null) {
         return;
      }
      SqlTable owner = findOwner(column, tables);
      if (owner == null) {
         owner = findOwner(column, otherTables);
      }
      if (owner != null) {
         column.setTable(owner.hasAlias() ? SqlTable.createBuilder(owner.getAlias()).build()
            : SqlTable.createBuilder(owner.getCatalog(), owner.getSchema(), owner.getName()).build());
      }
   }

   private static SqlTable findOwner(SqlColumn column, SqlCollection<SqlTable> tables) {
      SqlTable owner = null;
      if (tables != null) {
         for (SqlTable table : tables) {
            if (holds(table, column)) {
               if (owner != null) {
                  return null;
               }
               owner = table;
            }
         }
      }
      return owner;
   }

   /**
    * A table holds a column that its metadata places there, and a subquery holds the columns of
    * its select list, but none of those inside it.
    */
   private static boolean holds(SqlTable table, SqlColumn column) {
      ColumnInfo info = column.getMetadata() == null ? null : column.getMetadata().getInfo();
      if (info != null) {
         String tableName = info.getTableAlias() != null ? info.getTableAlias() : info.getTableName();
         return table.getAlias() != null && StringUtil2.equalsIgnoreCase(table.getAlias(), tableName);
      }
      if (!table.isNestedQueryTable()) {
         return false;
      }
      boolean named = false;
      for (SqlColumn item : table.getQuery().getColumns()) {
         named |= StringUtil2.equalsIgnoreCase(item.getAlias(), column.getColumnName());
      }
      return named && !contains(table.getQuery(), column);
   }

   private static boolean contains(SqlQueryStatement query, final SqlColumn column) {
      final boolean[] found = {false};
      try {
         query.accept(new QueryVisitorBase() {
            @Override
            public void visit(SqlColumn c) {
               found[0] |= c == column;
            }
         });
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
      return found[0];
   }
}
