package CalvoRio;

import java.sql.Types;
import java.util.Locale;

/**
 * Maps the type names an updategram declares (XML schema and SQL names) to java.sql.Types codes;
 * an unknown or missing name is text.
 */
public class SqlTypeMap {
  private SqlTypeMap() {
  }

  public static int toSqlType(String typeName) {
    if (typeName == null)
      return Types.VARCHAR;
    switch (typeName.trim().toLowerCase(Locale.ROOT)) {
    case "int":
    case "integer":
      return Types.INTEGER;
    case "short":
    case "smallint":
      return Types.SMALLINT;
    case "byte":
    case "tinyint":
      return Types.TINYINT;
    case "long":
    case "bigint":
      return Types.BIGINT;
    case "float":
    case "real":
      return Types.REAL;
    case "double":
      return Types.DOUBLE;
    case "decimal":
    case "numeric":
      return Types.DECIMAL;
    case "boolean":
    case "bit":
      return Types.BOOLEAN;
    case "date":
      return Types.DATE;
    case "time":
      return Types.TIME;
    case "datetime":
    case "timestamp":
      return Types.TIMESTAMP;
    case "binary":
      return Types.BINARY;
    default:
      return Types.VARCHAR;
    }
  }
}
