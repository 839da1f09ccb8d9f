package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ILogger;
import cdata.sql.SqlTable;
import cdata.sql.UnsignedDataTypes;

import java.sql.Statement;
import java.sql.Types;

/**
 * Column and type helpers shared by the data accesses and the transfer code.
 */
public class ColumnUtils {
   /** Match mode: column names are compared exactly; any other mode ignores case. */
   public static final int MATCH_EXACT = 1;

   /**
    * Index of the column named name, or -1.
    */
   public static int indexOfColumn(ColumnInfo[] columns, String name, int matchMode) {
      for (int i = 0; columns != null && i < columns.length; i++) {
         String columnName = columns[i].getColumnName();
         if (matchMode == MATCH_EXACT ? StringUtils.equals(columnName, name) : StringUtils.equalsIgnoreCase(columnName, name)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Time text as TimeValue.parse reads it: trimmed, and with the date part of a full date-time
    * (yyyy-MM-dd HH:mm:ss or yyyy-MM-ddTHH:mm:ss) dropped. Null and empty text give null.
    */
   public static String normalizeTime(String value) {
      if (StringUtils.isEmpty(value)) {
         return null;
      }
      String s = value.trim();
      if (s.length() > 10 && s.charAt(4) == '-' && s.charAt(7) == '-' && (s.charAt(10) == ' ' || s.charAt(10) == 'T')) {
         s = s.substring(11).trim();
      }
      return s;
   }

   /**
    * The next wider type for a numeric code that has no type of its own: TINYINT and unsigned
    * TINYINT become SMALLINT, SMALLINT and unsigned SMALLINT INTEGER, INTEGER and unsigned INTEGER
    * BIGINT, BIGINT and unsigned BIGINT DECIMAL, FLOAT DOUBLE. Other codes are unchanged.
    */
   public static int toCompatibleType(int typeCode) {
      switch (typeCode) {
      case Types.TINYINT:
      case UnsignedDataTypes.UNSIGNED_TINYINT:
         return Types.SMALLINT;
      case Types.SMALLINT:
      case UnsignedDataTypes.UNSIGNED_SMALLINT:
         return Types.INTEGER;
      case Types.INTEGER:
      case UnsignedDataTypes.UNSIGNED_INTEGER:
         return Types.BIGINT;
      case Types.BIGINT:
      case UnsignedDataTypes.UNSIGNED_BIGINT:
         return Types.DECIMAL;
      case Types.FLOAT:
      case Types.REAL:
         return Types.DOUBLE;
      default:
         return typeCode;
      }
   }

   /**
    * Index of the column named name, or -1: indexOfColumn under the name the transfer code uses.
    */
   public static int findColumn(ColumnInfo[] columns, String name, int matchMode) {
      return indexOfColumn(columns, name, matchMode);
   }

   public static int findColumnIndex(ColumnInfo[] columns, String name, int matchMode) {
      return indexOfColumn(columns, name, matchMode);
   }

   /**
    * Starts an operation that runs as one transaction when useTransaction is true: auto-commit is
    * turned off and the connection's transaction begun. log writes the step at level 5.
    */
   public static void beginOperation(AbstractRealDbAccess connection, boolean useTransaction, boolean log, ILogger logger) throws Exception {
      if (!useTransaction) {
         return;
      }
      logStep(connection, log, logger, "Beginning the transaction.");
      connection.setAutoCommit(false);
      connection.beginTransaction();
   }

   /**
    * Commits what beginOperation started.
    */
   public static void endOperation(AbstractRealDbAccess connection, boolean useTransaction, boolean log, ILogger logger) throws Exception {
      if (!useTransaction) {
         return;
      }
      logStep(connection, log, logger, "Committing the transaction.");
      connection.commitTransaction();
   }

   /**
    * Rolls back what beginOperation started after error; a failing rollback is only logged, so
    * the caller still throws the first error.
    */
   public static void failOperation(AbstractRealDbAccess connection, boolean useTransaction, boolean log, ILogger logger, Exception error) {
      if (!useTransaction) {
         return;
      }
      logStep(connection, log, logger, "Rolling back the transaction. Error: " + StringUtil2.describe(error));
      try {
         connection.rollbackTransaction();
      } catch (Exception e) {
         logStep(connection, log, logger, "Unable to roll back the transaction. Error: " + StringUtil2.describe(e));
      }
   }

   /**
    * The transfer's form of beginOperation: the transaction is used when both flags are set.
    */
   public static void startTransaction(AbstractRealDbAccess connection, boolean enabled, boolean useTransaction, ILogger logger) throws Exception {
      beginOperation(connection, enabled && useTransaction, true, logger);
   }

   public static void commitTransaction(AbstractRealDbAccess connection, boolean enabled, boolean useTransaction, ILogger logger) throws Exception {
      endOperation(connection, enabled && useTransaction, true, logger);
   }

   public static void rollbackTransaction(AbstractRealDbAccess connection, boolean enabled, boolean useTransaction, ILogger logger, Exception error) {
      failOperation(connection, enabled && useTransaction, true, logger, error);
   }

   /**
    * Puts the connection back in the auto-commit mode it had; a failure is ignored, as this runs
    * in finally blocks.
    */
   public static void restoreAutoCommit(AbstractRealDbAccess connection, boolean autoCommit) {
      try {
         if (connection.getAutoCommit() != autoCommit) {
            connection.setAutoCommit(autoCommit);
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Drops the table if it exists (DROP TABLE IF EXISTS, so a missing table does not abort an
    * open transaction on PostgreSQL); other errors are thrown.
    */
   public static void dropTable(AbstractRealDbAccess connection, SqlTable table) throws Exception {
      connection.dropTable(table, true);
   }

   /**
    * Renames table to the name of newTable (ALTER TABLE ... RENAME TO, which SQLite, PostgreSQL
    * and MariaDB all read); the new name is given without catalog or schema, so the table stays in
    * its schema.
    */
   public static void renameTable(AbstractRealDbAccess connection, SqlTable table, SqlTable newTable) throws Exception {
      try (Statement statement = connection.getNativeConnection().createStatement()) {
         statement.executeUpdate("ALTER TABLE " + connection.buildTableSql(table) + " RENAME TO "
            + connection.quoteIdentifier(newTable.getName()));
      }
   }

   /**
    * A value as trace text: dates and times in pattern (a SimpleDateFormat pattern), anything
    * else as its own text.
    */
   public static String format(Object value, String pattern) {
      if (value instanceof java.util.Date) {
         return new java.text.SimpleDateFormat(pattern).format((java.util.Date) value);
      }
      return String.valueOf(value);
   }

   private static void logStep(AbstractRealDbAccess connection, boolean log, ILogger logger, String message) {
      if (log && logger != null) {
         logger.log(5, LogCategory.TRANSACTION.withConnId(connection.getUserConnectionId()), message);
      }
   }
}
