package CalvoRio;

import cdata.sql.UnsignedDataTypes;

import java.sql.Types;

/**
 * Whether two java.sql.Types codes are of one family, so a value of one is read as the other
 * without loss of meaning: integers (signed or unsigned), other numbers, text, dates and times,
 * binary data.
 */
public class TypeCompat {
   private static final int INTEGER = 0;
   private static final int NUMBER = 1;
   private static final int TEXT = 2;
   private static final int TEMPORAL = 3;
   private static final int BINARY = 4;

   public static boolean isCompatible(int type, int other) {
      int family = familyOf(type);
      return type == other || family >= 0 && family == familyOf(other);
   }

   private static int familyOf(int type) {
      switch (type) {
         case Types.TINYINT:
         case Types.SMALLINT:
         case Types.INTEGER:
         case Types.BIGINT:
         case UnsignedDataTypes.UNSIGNED_TINYINT:
         case UnsignedDataTypes.UNSIGNED_SMALLINT:
         case UnsignedDataTypes.UNSIGNED_INTEGER:
         case UnsignedDataTypes.UNSIGNED_BIGINT:
            return INTEGER;
         case Types.REAL:
         case Types.FLOAT:
         case Types.DOUBLE:
         case Types.DECIMAL:
         case Types.NUMERIC:
            return NUMBER;
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.LONGVARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
         case Types.LONGNVARCHAR:
         case Types.CLOB:
            return TEXT;
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            return TEMPORAL;
         case Types.BINARY:
         case Types.VARBINARY:
         case Types.LONGVARBINARY:
         case Types.BLOB:
            return BINARY;
         default:
            return -1;
      }
   }
}
