package CalvoRio;

/** What a request for the columns of tables asks the connection to include. */
public class ColumnQueryOptions {
  public boolean includeKeys;
  public boolean includeHiddenColumns;
  public boolean includeExtraInfo;
  public boolean includeDescriptions;
  public boolean includeDefaults;
  public boolean showApiCallColumn;
  /**
   * Whether cached metadata is read again; the connection keeps no cache of its own.
   */
  public boolean refresh;
}
