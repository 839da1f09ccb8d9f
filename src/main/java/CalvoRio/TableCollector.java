package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlTable;

/**
 * Adds every table a statement reads to a collection, those of its joins and subqueries too. A
 * parenthesised join is not added itself, as the tables inside it are. A subquery table without an
 * alias is given one, so that its columns can be qualified.
 */
final class TableCollector extends QueryVisitorBase {
   private final SqlCollection<SqlTable> tables;
   private final NameGenerator names;

   public TableCollector(SqlCollection<SqlTable> tables, NameGenerator names) {
      this.tables = tables;
      this.names = names;
   }

   @Override
   public void visit(SqlTable table) {
      if (table.isNestedJoinTable()) {
         return;
      }
      if (table.getAlias() == null) {
         table.setAlias(this.names.next());
      }
      this.tables.add(table);
   }
}
