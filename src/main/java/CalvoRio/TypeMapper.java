package CalvoRio;

import cdata.sql.ColumnInfo;

import java.sql.Types;

/**
 * Gives the binary data format a column of a SQL type is read in: a value taken from a
 * statement's text is held as it is (raw bytes for the binary types, a stream for a BLOB); the
 * other types have none.
 */
public class TypeMapper {
  public int mapType(int sqlType) {
    switch (sqlType) {
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return ColumnInfo.BINARY_DATA_FORMAT_RAW;
      case Types.BLOB:
        return ColumnInfo.BINARY_DATA_FORMAT_STREAM;
      default:
        return ColumnInfo.BINARY_DATA_FORMAT_UNKNOW;
    }
  }
}
