package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * A column a system table shows beyond its own: its value is read from the extra info of each
 * listed item under the key, or is the default when the item has none. The source tells where
 * the column came from (the table itself or the connection's customization).
 */
public class ExtraColumn {
  private final String name;
  private final String extraInfoKey;
  private final String defaultValue;
  private final int dataType;
  private String source;

  public ExtraColumn(String name, String extraInfoKey, String defaultValue, int dataType) {
    this.name = name;
    this.extraInfoKey = extraInfoKey;
    this.defaultValue = defaultValue;
    this.dataType = dataType;
  }

  public String getName() {
    return this.name;
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * The column at the ordinal of a result.
   */
  public ColumnInfo toColumn(int ordinal) {
    return new ColumnInfo(ordinal, null, null, this.name, this.name, this.dataType, 0);
  }

  /**
   * The value for the item (a ColumnInfo, SchemaInfo or anything with extra info).
   */
  public String getValue(Object item) {
    String value = null;
    if (item instanceof ColumnInfo) {
      value = ((ColumnInfo) item).getExtraInfo(this.extraInfoKey);
    } else if (item instanceof cdata.sql.SchemaInfo) {
      value = ((cdata.sql.SchemaInfo) item).getExtraInfo(this.extraInfoKey);
    }
    return value == null ? this.defaultValue : value;
  }
}
