package CalvoRio;

import cdata.sql.SQLQuery;
import cdata.sql.SqlStatement;
import cdata.sql.StatementType;

/**
 * How a script source's query is treated: rewritten for the query cache when the connection has
 * cache options (it has none, so queries stay as they are), and the names of statement kinds.
 */
public final class ConnectionStringParser {
   private ConnectionStringParser() {
   }

   public static SQLQuery rewriteQuery(SQLQuery query, Object cacheOptions) {
      return query;
   }

   public static boolean needsRewrite(SQLQuery query, PropertySource connection) {
      return connection.getCacheOptions() != null;
   }

   /**
    * Whether the statement's result is only the bulk results table; no statement a script source
    * runs is.
    */
   public static boolean isSimpleStatement(SqlStatement statement) {
      return false;
   }

   public static String typeName(StatementType type) {
      return String.valueOf(type);
   }
}
