package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

/**
 * The metadata of a statement's columns from a list of column infos, matched by name without
 * case.
 */
public class ColumnMetadataSource implements MetadataSource {
   private final SqlCollection<SqlColumn> columns;
   private final ColumnInfo[] infos;

   public ColumnMetadataSource(SqlCollection<SqlColumn> columns, ColumnInfo[] infos) {
      this.columns = columns;
      this.infos = infos;
   }

   @Override
   public ColumnInfo findColumn(SqlTable table, SqlColumn column) {
      for (ColumnInfo info : this.infos) {
         if (StringUtil2.equalsIgnoreCase(info.getColumnName(), column.getColumnName())) {
            return info;
         }
      }
      return null;
   }
}
