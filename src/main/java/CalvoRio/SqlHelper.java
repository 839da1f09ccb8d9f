package CalvoRio;

import java.sql.Types;

/**
 * Helpers for the names and types of SQL objects.
 */
public class SqlHelper
{
  /**
   * The table name as metadata is looked up by: StringUtil2.normalizeName's form.
   */
  public static String normalizeName(String name)
  {
    return StringUtil2.normalizeName(name);
  }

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
