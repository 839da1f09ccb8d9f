package CalvoRio;

import cdata.sql.ColumnInfo;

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
      case -6:
      case 994:
         return 5;
      case 5:
      case 1005:
         return 4;
      case 4:
      case 1004:
         return -5;
      case -5:
      case 995:
         return 3;
      case 6:
      case 7:
         return 8;
      default:
         return typeCode;
      }
   }
}
