package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlParser;
import cdata.sql.TableInfo;

import java.util.Hashtable;

/**
 * Names every column of a SELECT *: the asterisk is expanded from the column lists given, keyed
 * by lower-cased table name.
 */
public final class SelectBuilder {
   private SelectBuilder() {
   }

   public static SqlParser build(SqlParser parser, Hashtable params, Object context, Object selectOptions) throws Exception {
      return AsteriskExpander.expand(parser, new IDataMetadata() {
         @Override
         public ColumnInfo[] getColumnMetadata(String catalog, String schema, String table) {
            ColumnLookup lookup = params == null || table == null ? null : (ColumnLookup) params.get(table.toLowerCase());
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
}
