package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.Map;

/**
 * The type name a system table shows for a column: the source's own type name, else the JDBC
 * name of its type code; a map of type names given as options renames either.
 */
public class DataTypeNames {
  public static String getTypeName(ColumnInfo info, Object options) {
    String name = info.getDataTypeName();
    if (StringUtil2.isNullOrEmpty(name)) {
      name = TypeUtil.typeName(info.getDataType());
    }
    if (options instanceof Map) {
      Object mapped = ((Map) options).get(name);
      if (mapped != null) {
        return mapped.toString();
      }
    }
    return name;
  }
}
