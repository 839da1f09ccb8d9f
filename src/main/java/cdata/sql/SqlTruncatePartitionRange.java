/*
 * Holds one entry of a TRUNCATE TABLE partition list, either a single value or a from-to range,
 * with the range flag set by whichever constructor is used.
 */
package cdata.sql;

/**
 * Partition range in TRUNCATE TABLE command.
 */
public final class SqlTruncatePartitionRange implements ISqlCloneable {
  private String from;
  private String to;
  private boolean range;
  
  public SqlTruncatePartitionRange(String from) {
    this.from = from;
    this.to = null;
    this.range = false;
  }
  
  public SqlTruncatePartitionRange(String from, String to) {
    this.from = from;
    this.to = to;
    this.range = true;
  }
  
  public String getFrom() {
    return from;
  }
  
  public String getTo() {
    return to;
  }
  
  public boolean isRange() {
    return range;
  }
  
  @Override
  public Object clone() {
    // Cloning goes through the matching constructor, so the range flag and the null upper bound of
    // a single value carry over to the copy.
    if (range) {
      return new SqlTruncatePartitionRange(from, to);
    }
    else {
      return new SqlTruncatePartitionRange(from);
    }
  }
}
