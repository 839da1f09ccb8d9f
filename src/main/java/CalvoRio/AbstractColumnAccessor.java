/*
 * Holds per-column state for column handlers: column metadata, two locale formatters and a null
 * flag, which subclasses set through the protected setters. The static helpers take formatters
 * from connection settings, or create fresh defaults when the settings are null. They also test
 * whether an item is in a comma-separated list.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;

public abstract class AbstractColumnAccessor implements ColumnHandler
{
  protected LocaleFormatter primaryValue;
  protected LocaleFormatter secondaryValue;
  protected ColumnInfo columnInfo;
  protected boolean nullValue;
  
  /**
   * The secondary formatter comes before the primary one in the parameters, so swapping arguments
   * at a call site silently exchanges the two fields.
   */
  protected void setColumnValues(ColumnInfo columnInfo, LocaleFormatter secondaryValue, LocaleFormatter primaryValue)
  {
    this.columnInfo = columnInfo;
    this.secondaryValue = secondaryValue;
    this.primaryValue = primaryValue;
  }
  
  protected void setNullValue(boolean nullValue)
  {
    this.nullValue = nullValue;
  }
  
  public abstract Object convert(Object value, int fromType, int toType)
    throws CacheMissException;
  
  /**
   * A null settings object yields a new default formatter from each call, not a shared one.
   */
  protected static LocaleFormatter getPrimaryValue(ConnectionSettings settings)
  {
    return settings != null ? settings.getPrimaryFormatter() : LocaleFormatter.defaults.create();
  }
  
  protected static LocaleFormatter getSecondaryValue(ConnectionSettings settings)
  {
    return settings != null ? settings.getSecondaryFormatter() : LocaleFormatter.defaults.create();
  }
  
  // Checks whether the comma-separated list contains the item, ignoring surrounding spaces.
  protected static boolean containsListItem(String list, String item)
  {
    if ((StringUtil2.isNullOrEmpty(list)) || (StringUtil2.isNullOrEmpty(item))) {
      return false;
    }
    int start = 0;
    while (start < list.length())
    {
      int end = list.indexOf(",", start);
      if (end == -1) {
        end = list.length();
      }
      int last = end - 1;
      int first;
      // Trims spaces at both ends of the segment; for list "a, bc ,d" and item "bc", the segment "
      // bc " gives first=3, last=4.
      for (first = start; first < end && list.charAt(first) == ' '; first++) {}
      for (; last >= first && list.charAt(last) == ' '; last--) {}
      // Equal lengths are checked first; an all-space segment leaves last=first-1, which can never
      // equal a non-empty item's length minus one.
      if (item.length() - 1 == last - first) {
        if (StringUtil2.regionMatches(item, 0, list, first, item.length())) {
          return true;
        }
      }
      // Skips past the comma; a trailing comma ends the loop because start then equals the length.
      start = end + 1;
    }
    return false;
  }
}
