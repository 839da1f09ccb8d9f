package cdata.sql;

import java.sql.Types;

/**
 * The driver's codes for unsigned integer types (UNSIGNED TINYINT 994, UNSIGNED SMALLINT 1005,
 * UNSIGNED INTEGER 1004, UNSIGNED BIGINT 995) and the java.sql.Types codes of the same width.
 */
public class UnsignedDataTypes {
   public static final int UNSIGNED_TINYINT = 994;
   public static final int UNSIGNED_SMALLINT = 1005;
   public static final int UNSIGNED_INTEGER = 1004;
   public static final int UNSIGNED_BIGINT = 995;

   private UnsignedDataTypes() {
   }

   /**
    * The signed type of an unsigned code, such as TINYINT for UNSIGNED TINYINT; other codes are
    * returned as they are.
    */
   public static int convertToSignedDataType(int dataType) {
      switch (dataType) {
         case UNSIGNED_TINYINT:
            return Types.TINYINT;
         case UNSIGNED_SMALLINT:
            return Types.SMALLINT;
         case UNSIGNED_INTEGER:
            return Types.INTEGER;
         case UNSIGNED_BIGINT:
            return Types.BIGINT;
         default:
            return dataType;
      }
   }

   /**
    * The unsigned code of a signed integer type; other codes are returned as they are.
    */
   public static int convertToUnsignedDataType(int dataType) {
      switch (dataType) {
         case Types.TINYINT:
            return UNSIGNED_TINYINT;
         case Types.SMALLINT:
            return UNSIGNED_SMALLINT;
         case Types.INTEGER:
            return UNSIGNED_INTEGER;
         case Types.BIGINT:
            return UNSIGNED_BIGINT;
         default:
            return dataType;
      }
   }
}
