package CalvoRio;

/**
 * One column of a JDBC result: its position (from 1), java.sql.Types code, length, name and
 * label.
 */
public class ColumnDescriptor {
  private final int ordinal;
  private final int jdbcType;
  private final int length;
  private final String name;
  private final String label;

  public ColumnDescriptor(int ordinal, int jdbcType, int length, String name, String label) {
    this.ordinal = ordinal;
    this.jdbcType = jdbcType;
    this.length = length;
    this.name = name;
    this.label = label;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public int getJdbcType() {
    return jdbcType;
  }

  public int getLength() {
    return length;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }
}
