package cdata.sql;

import java.sql.Types;

/**
 * The codes some sources give unsigned integer columns (UNSIGNED TINYINT 994, UNSIGNED SMALLINT
 * 1005, UNSIGNED INTEGER 1004, UNSIGNED BIGINT 995), and the signed JDBC types that hold them.
 */
public class UnsignedDataTypes {
   public static final int UNSIGNED_TINYINT = 994;
   public static final int UNSIGNED_SMALLINT = 1005;
   public static final int UNSIGNED_INTEGER = 1004;
   public static final int UNSIGNED_BIGINT = 995;

   private UnsignedDataTypes() {
   }

   /**
    * The next wider signed type, which holds every value of the unsigned one: UNSIGNED TINYINT
    * becomes SMALLINT, and UNSIGNED BIGINT DECIMAL. Any other code is returned as it is.
    */
   public static int convertToSignedDataType(int dataType) {
      switch (dataType) {
         case UNSIGNED_TINYINT:
            return Types.SMALLINT;
         case UNSIGNED_SMALLINT:
            return Types.INTEGER;
         case UNSIGNED_INTEGER:
            return Types.BIGINT;
         case UNSIGNED_BIGINT:
            return Types.DECIMAL;
         default:
            return dataType;
      }
   }
}
