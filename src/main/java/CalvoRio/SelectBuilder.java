package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.util.Hashtable;

/**
 * Names every column of a SELECT *: the asterisk is expanded from the column lists given, keyed
 * by the lower-cased valid name of each table (its alias when it has one).
 */
public final class SelectBuilder {
   private SelectBuilder() {
   }

   public static SqlParser build(SqlParser parser, Hashtable params, Object context, Object selectOptions) throws Exception {
      return AsteriskExpander.expand(parser, new IDataMetadata() {
         @Override
         public ColumnInfo[] getColumnMetadata(String catalog, String schema, String table) {
            ColumnLookup lookup = params == null || table == null ? null : (ColumnLookup) params.get(validName(parser, table).toLowerCase());
            return lookup == null ? null : lookup.getColumns().toArray(new ColumnInfo[0]);
         }

         @Override
         public TableInfo[] getTableMetadata(String catalog, String schema, String table) {
            return null;
         }

         @Override
         public TableInfo[] getViewMetadata(String catalog, String schema, String table) {
            return null;
         }
      });
   }

   /**
    * The valid name of the statement's table of that name; the name itself when none has it.
    */
   private static String validName(SqlParser parser, String table) {
      for (SqlTable t = parser.getSelect().getTable(); t != null; t = t.hasJoin() ? t.getJoin().getTable() : null)
         if (table.equalsIgnoreCase(t.getName()))
            return t.getValidName();
      return table;
   }
}
