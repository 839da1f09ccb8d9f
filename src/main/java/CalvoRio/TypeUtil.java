package CalvoRio;

import cdata.sql.UnsignedDataTypes;

import java.sql.JDBCType;

/**
 * Names of java.sql.Types codes for messages, and the driver's system tables.
 */
public class TypeUtil {
   /**
    * The JDBC name of the code (INTEGER, VARCHAR, ...); the driver's unsigned codes are named
    * UNSIGNED TINYINT and so on, and an unknown code is written as its number.
    */
   public static String typeName(int type) {
      switch (type) {
         case UnsignedDataTypes.UNSIGNED_TINYINT:
            return "UNSIGNED TINYINT";
         case UnsignedDataTypes.UNSIGNED_SMALLINT:
            return "UNSIGNED SMALLINT";
         case UnsignedDataTypes.UNSIGNED_INTEGER:
            return "UNSIGNED INTEGER";
         case UnsignedDataTypes.UNSIGNED_BIGINT:
            return "UNSIGNED BIGINT";
         default:
            try {
               return JDBCType.valueOf(type).getName();
            } catch (IllegalArgumentException e) {
               return String.valueOf(type);
            }
      }
   }

   public static String getTypeName(int type) {
      return typeName(type);
   }

   /**
    * True for the driver's own tables (sys_tables, ...), whatever their catalog and schema.
    */
   public static boolean isSystemTable(String table) {
      return SystemCatalog.isSystemTable(null, null, table);
   }
}
