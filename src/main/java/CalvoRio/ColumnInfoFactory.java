package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.Hashtable;

/**
 * Makes the column info of a script source's column from the values a script declares: sizes as
 * text and the type by its script name (string, int, datetime, ...).
 */
public final class ColumnInfoFactory {
   private ColumnInfoFactory() {
   }

   /**
    * The flags are given to ColumnInfo in InfoUtilities.buildColumnFlags order. A column without a
    * scale has scale -1, so its values are not rounded.
    */
   public static ColumnInfo create(String catalog, String schema, String table, String column, String size,
         int ordinal, String typeName, boolean isKey, boolean isNullable, Object precision, String description,
         String reference, String scale, boolean isReadOnly, Hashtable extraInfo, boolean isHidden) {
      int columnSize = StringUtil2.toInt(size, 0);
      return new ColumnInfo(ordinal, catalog, schema, table, column, SqlTypeMap.toSqlType(typeName), columnSize,
            precision == null ? columnSize : StringUtil2.toInt(String.valueOf(precision), columnSize),
            StringUtil2.toInt(scale, -1), false, false, isHidden, isNullable, isReadOnly, isKey, false, description,
            reference, extraInfo);
   }

   /**
    * The script name of a type name: a JDBC name (VARCHAR) becomes its script name (string); a
    * script name stays.
    */
   public static String toSqlTypeName(String typeName) {
      return SqlHelper.typeName(SqlTypeMap.toSqlType(typeName));
   }
}
