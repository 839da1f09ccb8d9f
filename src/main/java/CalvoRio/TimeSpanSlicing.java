/*
 * Holds the settings of a time-span slicing: a span length in seconds, start and end column names,
 * and optional start and end bounds. TimeSlice objects registered through register are kept when
 * their column matches the start or end name, and each registration links the kept start and end
 * slices to each other. It also records the table being sliced and a set of expressions that
 * callers can later test for membership.
 */
package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TimeSpanSlicing extends Slicing
{
  private long timeSpanSeconds;
  private String startName;
  private String endName;
  private List<TimeSlice> startMatches = new ArrayList<TimeSlice>();
  private List<TimeSlice> endMatches = new ArrayList<TimeSlice>();
  private SqlTable table;

  private DateTimeValue startBound;
  private DateTimeValue endBound;

  private HashSet<SqlExpression> expressions = new HashSet<SqlExpression>();

  public TimeSpanSlicing(long timeSpanSeconds, String startName, String endName, DateTimeValue startBound, DateTimeValue endBound)
  {
    super(Slicing.Mode.TimeSpan);

    // A span of zero or less falls back to 86400 seconds, one day.
    if (timeSpanSeconds<=0) {
        timeSpanSeconds=86400;
    }
    this.timeSpanSeconds = timeSpanSeconds;
    this.startName = startName;
    this.endName = endName;
    this.startBound = startBound;
    this.endBound = endBound;
  }

  public TimeSpanSlicing(long timeSpanSeconds, String startName, String endName)
  {
    this(timeSpanSeconds, startName, endName, null, null);
  }
  
  @Override
  protected void validateMode(Slicing.Mode mode)
  {
    // Any mode other than TimeSpan is rejected.
    if (mode != Slicing.Mode.TimeSpan)
    {
      throw new RuntimeException("Slicing type should be Restriction.TimeSpan.");
    }
  }

  /**
   * One column serves as both start and end.
   */
  public TimeSpanSlicing(long timeSpanSeconds, String columnName)
  {
    this(timeSpanSeconds, columnName, columnName);
  }

  void register(TimeSlice slice, boolean registerStart)
  {
    // Names are compared case-insensitively and null-safely; a slice whose column matches neither
    // name is not kept.
    if (registerStart && SqlColumnUtils.equalsIgnoreCaseNullSafe(getStartName(), slice.getColumn().getName()))
    {
      startMatches.add(slice);
    }

    if (!registerStart && SqlColumnUtils.equalsIgnoreCaseNullSafe(getEndName(), slice.getColumn().getName()))
    {
      endMatches.add(slice);
    }

    // Every registration relinks all pairs. Later pairs overwrite earlier ones, so each start
    // slice ends up pointing to the last end slice and each end slice to the last start slice.
    for (TimeSlice startTime : startMatches)
    {
      for (TimeSlice endTime : endMatches)
      {
        startTime.setStartSlice(startTime);
        startTime.setEndSlice(endTime);

        endTime.setStartSlice(startTime);
        endTime.setEndSlice(endTime);
      }
    }
  }

  void setTable(SqlTable table)
  {
    this.table = table;
  }

  SqlTable getTable()
  {
    return this.table;
  }

  boolean hasStartMatches()
  {
    return !this.startMatches.isEmpty();
  }

  boolean hasEndMatches()
  {
    return !this.endMatches.isEmpty();
  }

  DateTimeValue getStartBound()
  {
    return this.startBound;
  }

  DateTimeValue getEndBound()
  {
    return this.endBound;
  }

  void addExpression(SqlExpression expr)
  {
    this.expressions.add(expr);
  }

  boolean containsExpression(SqlExpression expr)
  {
    return this.expressions.contains(expr);
  }

  /**
   * Always positive, given the constructor's fallback.
   */
  public long getTimeSpanSeconds()
  {
    return this.timeSpanSeconds;
  }

  public String getStartName()
  {
    return this.startName;
  }

  public String getEndName()
  {
    return this.endName;
  }

  @Override
  public String toString()
  {
    return "<SlicingMode:" + Slicing.Mode.TimeSpan + "(" + timeSpanSeconds + " s, " + startName + "/"
        + endName + ")>";
  }
}
