package CalvoRio;

import java.sql.Types;

/**
 * The display size of a column by the usual JDBC rules: text by its length, numbers by their
 * digits with sign and point, dates and times by their written form, binary as hex. A key (or
 * reference) column is capped at the connection's maximum key size when one is set.
 */
public class DisplaySizeCalculator {
  private final int maxKeySize;

  public DisplaySizeCalculator(int maxKeySize) {
    this.maxKeySize = maxKeySize;
  }

  public int getDisplaySize(int dataType, int size, int scale, String typeName, boolean keyLike) {
    int display;
    switch (dataType) {
      case Types.BIT:
      case Types.BOOLEAN:
        display = 5;
        break;
      case Types.TINYINT:
        display = 4;
        break;
      case Types.SMALLINT:
        display = 6;
        break;
      case Types.INTEGER:
        display = 11;
        break;
      case Types.BIGINT:
        display = 20;
        break;
      case Types.REAL:
        display = 14;
        break;
      case Types.FLOAT:
      case Types.DOUBLE:
        display = 24;
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
        display = size + (scale > 0 ? 2 : 1);
        break;
      case Types.DATE:
        display = 10;
        break;
      case Types.TIME:
        display = 8 + (scale > 0 ? scale + 1 : 0);
        break;
      case Types.TIMESTAMP:
        display = 19 + (scale > 0 ? scale + 1 : 0);
        break;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        display = size * 2;
        break;
      default:
        display = size;
    }
    return keyLike && this.maxKeySize > 0 && display > this.maxKeySize ? this.maxKeySize : display;
  }
}
