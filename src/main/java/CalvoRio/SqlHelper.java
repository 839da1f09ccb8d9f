package CalvoRio;

import java.sql.Types;

/**
 * SQL type helpers.
 */
public class SqlHelper
{
  /**
   * The script type name of a java.sql.Types code, the names SqlTypeMap reads back; string for
   * the text types and any other.
   */
  public static String typeName(int sqlType)
  {
    switch (sqlType)
    {
      case Types.INTEGER: return "int";
      case Types.SMALLINT: return "short";
      case Types.TINYINT: return "byte";
      case Types.BIGINT: return "long";
      case Types.REAL:
      case Types.FLOAT: return "float";
      case Types.DOUBLE: return "double";
      case Types.DECIMAL:
      case Types.NUMERIC: return "decimal";
      case Types.BIT:
      case Types.BOOLEAN: return "boolean";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      case Types.TIMESTAMP: return "datetime";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB: return "binary";
      default: return "string";
    }
  }
}
