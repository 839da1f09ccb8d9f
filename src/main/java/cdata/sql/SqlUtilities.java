package cdata.sql;

/**
 * Static tests on SQL text and names shared by the statement layer and the engine: which tables
 * are temp or cache tables, and which queries read the last identity value.
 */
public class SqlUtilities {
   /**
    * The suffix that marks a temp table, whose rows the driver keeps itself (for example Orders#TEMP).
    */
   public static final String TEMP_TABLE_SUFFIX = "#TEMP";
   /**
    * The suffix that marks the cached copy of a table (for example Orders#CACHE).
    */
   public static final String CACHE_TABLE_SUFFIX = "#CACHE";

   private SqlUtilities() {
   }

   /**
    * A table name ending in #TEMP, ignoring case.
    */
   public static boolean isTempTable(String tableName) {
      return endsWithIgnoreCase(tableName, TEMP_TABLE_SUFFIX);
   }

   /**
    * A table name ending in #CACHE, ignoring case.
    */
   public static boolean isCacheTable(String tableName) {
      return endsWithIgnoreCase(tableName, CACHE_TABLE_SUFFIX);
   }

   /**
    * A SELECT whose only column is SCOPE_IDENTITY(), as in SELECT SCOPE_IDENTITY() or
    * SELECT SCOPE_IDENTITY() AS id: it reads the identity of the last insert on the connection.
    */
   public static boolean isScopeIdentityQuery(SqlParser parser) {
      if (parser == null || !(parser.getSelect() instanceof SqlSelectStatement)) {
         return false;
      }
      SqlCollection<SqlColumn> columns = ((SqlSelectStatement) parser.getSelect()).getColumns();
      if (columns == null || columns.size() != 1) {
         return false;
      }
      SqlColumn column = columns.get(0);
      return column instanceof SqlFormulaColumn && "SCOPE_IDENTITY".equalsIgnoreCase(column.getColumnName());
   }

   private static boolean endsWithIgnoreCase(String name, String suffix) {
      return name != null && name.length() >= suffix.length()
         && name.regionMatches(true, name.length() - suffix.length(), suffix, 0, suffix.length());
   }

   /**
    * The table-valued function that hands its text to the source as a query of the source's
    * own language: NATIVEQUERY('...'), name case ignored.
    */
   public static final String NATIVE_QUERY_FUNCTION = "NATIVEQUERY";

   public static boolean isNativeQueryTvf(SqlTable table) {
      return table != null && table.isFunctionValueTable()
            && NATIVE_QUERY_FUNCTION.equalsIgnoreCase(table.getTableValueFunction().getName());
   }
}
