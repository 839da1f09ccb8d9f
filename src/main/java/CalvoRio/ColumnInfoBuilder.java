package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a script's column declarations (its attr, input and output rows, as SchemaFileGenerator
 * writes them: name, xs:type, key, isrequired, columnsize, precision, scale, readonly,
 * references, description, isnullable and other:* extra info) into column infos, and builds the
 * SELECT of a list of columns.
 */
public final class ColumnInfoBuilder {
   private ColumnInfoBuilder() {
   }

   /**
    * An input is a pseudo column: hidden, it can be given in the WHERE.
    */
   public static ColumnInfo[] buildColumns(PropertySource connection, String tableName, List<Row> schemaRows) throws Exception {
      List<ColumnInfo> infos = new ArrayList<ColumnInfo>();
      for (Row row : schemaRows) {
         Hashtable extra = new Hashtable();
         for (String key : row.keys()) {
            if (key.startsWith("other:")) {
               extra.put(key, row.get(key));
            }
         }
         boolean input = "input".equals(row.get("@isschema"));
         if (input) {
            extra.put("IsPseudoColumn", "true");
         }
         String type = row.get("xs:type");
         infos.add(ColumnInfoFactory.create(connection.getCatalogName(), connection.getSchemaName(), tableName,
               row.get("name"), row.get("columnsize"), infos.size(), type == null ? "string" : type,
               StringUtil2.toBoolean(row.get("key"), false), StringUtil2.toBoolean(row.get("isnullable"), false),
               row.get("precision"), StringUtil2.valueOrDefault(row.get("description"), ""),
               row.get("references"), row.get("scale"), StringUtil2.toBoolean(row.get("readonly"), false), extra, input));
      }
      return infos.toArray(new ColumnInfo[0]);
   }

   /**
   * The statement's own SELECT when it names its columns; else the SELECT of every column.
   */
   public static SqlQueryStatement buildStatement(ColumnInfo[] infos, SqlTable table, boolean all, SqlStatement statement) {
      if (!all && statement instanceof SqlQueryStatement && !((SqlQueryStatement) statement).isAsteriskQuery()) {
         return (SqlQueryStatement) statement;
      }
      List<String> names = new ArrayList<String>();
      for (ColumnInfo info : infos) {
         names.add(info.getColumnName());
      }
      return select(names, table.getName()).getSelect();
   }

   public static SqlParser buildStatement(ColumnLookup lookup, String table, boolean all, SqlStatement statement) {
      List<String> names = new ArrayList<String>();
      for (int i = 0; lookup != null && i < lookup.size(); i++) {
         names.add(lookup.getName(i));
      }
      return select(names, table);
   }

   private static SqlParser select(List<String> names, String table) {
      StringBuilder sql = new StringBuilder("SELECT ");
      for (int i = 0; i < names.size(); i++) {
         sql.append(i > 0 ? ", " : "").append('[').append(names.get(i)).append(']');
      }
      return SqlParser.Parse(sql.append(" FROM [").append(table).append(']').toString());
   }
}
