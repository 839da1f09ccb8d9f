package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;

/**
 * Gives the tables of a statement on "#TEMP" names the names they have in the provider's local
 * schema: "Orders#TEMP" is Orders there, as the bulk table manager names it; other names stay.
 * modify renames every table of a parsed query, those of its sub-queries included, resolve one table.
 */
public class TableResolver extends SqlModifier {

   /**
    * The names are the same for every connection.
    */
   public TableResolver(PropertySource connection) {
   }

   /**
    * The table with the #TEMP suffix of its name removed; the same table when it has none.
    */
   public SqlTable resolve(SqlTable table) {
      if (table == null || !SqlUtilities.isTempTable(table.getName()))
         return table;
      String name = table.getName().substring(0, table.getName().length() - SqlUtilities.TEMP_TABLE_SUFFIX.length());
      return SqlTable.createBuilder(table.getCatalog(), table.getSchema(), name).setAlias(table.getAlias())
            .setJoin(table.getJoin()).setNestedJoin(table.getNestedJoin()).setQuery(table.getQuery())
            .setTableValueFunction(table.getTableValueFunction()).setCrossApply(table.getCrossApply())
            .setPivot(table.getPivot()).build();
   }

   @Override
   public SqlTable modifyTable(SqlTable table) throws Exception {
      return resolve(super.modifyTable(table));
   }

   /**
    * A sub-query of the select list is not walked by the base.
    */
   @Override
   protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
      if (column instanceof SqlSubQueryColumn)
         processStatement(((SqlSubQueryExpression) column.getExpr()).getQuery());
      return super.modifyColumn(column);
   }
}
