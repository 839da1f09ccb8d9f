package CalvoRio;

/**
 * The precision reported for a column or parameter from its java.sql.Types code and size.
 */
public class PrecisionUtils {
   /**
    * Numbers report their size; DATE, TIME and TIMESTAMP the digits of their text form
    * (yyyy-MM-dd, HH:mm:ss, yyyy-MM-dd HH:mm:ss.fff); BIT 1; anything else its size.
    */
   public static int getPrecision(int type, int size) {
      switch (type) {
      case java.sql.Types.DATE:
         return 10;
      case java.sql.Types.TIME:
         return 8;
      case java.sql.Types.TIMESTAMP:
         return 23;
      case java.sql.Types.BIT:
      case java.sql.Types.BOOLEAN:
         return 1;
      default:
         return size;
      }
   }
}
