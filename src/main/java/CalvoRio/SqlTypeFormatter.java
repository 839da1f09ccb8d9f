package CalvoRio;

import java.sql.Types;

/**
 * Writes a java.sql.Types data type as a MySQL type name, such as varchar(10) or decimal(10,2).
 */
public class SqlTypeFormatter {

   /**
    * The type name of the data type; with withSize true the character and binary types carry their
    * size and the exact numerics their precision and scale. Unknown types are written as varchar.
    */
   public static String formatType(int dataType, int size, int precision, int scale, Boolean withSize) {
      boolean sized = withSize != null && withSize.booleanValue();
      switch (dataType) {
         case Types.BIT: return "bit";
         case Types.BOOLEAN: return "tinyint(1)";
         case Types.TINYINT: return "tinyint";
         case Types.SMALLINT: return "smallint";
         case Types.INTEGER: return "int";
         case Types.BIGINT: return "bigint";
         case Types.REAL:
         case Types.FLOAT: return "float";
         case Types.DOUBLE: return "double";
         case Types.NUMERIC:
         case Types.DECIMAL: return "decimal" + (sized && precision > 0 ? "(" + precision + "," + scale + ")" : "");
         case Types.DATE: return "date";
         case Types.TIME: return "time";
         case Types.TIMESTAMP: return "datetime";
         case Types.LONGVARCHAR:
         case Types.LONGNVARCHAR:
         case Types.CLOB:
         case Types.NCLOB: return "text";
         case Types.LONGVARBINARY:
         case Types.BLOB: return "blob";
         case Types.CHAR:
         case Types.NCHAR: return "char" + sizeOf(sized, size);
         case Types.BINARY: return "binary" + sizeOf(sized, size);
         case Types.VARBINARY: return "varbinary" + sizeOf(sized, size);
         default: return "varchar" + sizeOf(sized, size);
      }
   }

   private static String sizeOf(boolean sized, int size) {
      return sized && size > 0 ? "(" + size + ")" : "";
   }
}
