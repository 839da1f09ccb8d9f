package CalvoRio;

import cdata.sql.ErrorRecord;

/**
 * A sort on one column, given by index. The default direction is ascending.
 */
public class SortSpec
{
  public static final String PLUS_PREFIX = "+";
  public static final String MINUS_PREFIX = "-";
  private int columnIndex;
  private boolean ascending;
  
  public int getColumnIndex()
  {
    return this.columnIndex;
  }
  
  public boolean isAscending()
  {
    return this.ascending;
  }
  
  public void setColumnIndex(int paramInt)
  {
    this.columnIndex = paramInt;
  }
  
  public void setAscending(boolean paramBoolean)
  {
    this.ascending = paramBoolean;
  }
  
  public SortSpec(int paramInt)
  {
    this.columnIndex = paramInt;
    this.ascending = true;
  }
  
  public SortSpec(int paramInt, boolean paramBoolean)
  {
    this.columnIndex = paramInt;
    this.ascending = paramBoolean;
  }
  
  /**
   * The argument is a one-character direction prefix followed by a column name: "+Name" sorts
   * ascending, "-Name" descending. Input that is empty, one character long, or has another prefix
   * throws.
   */
  public static SortSpec parse(String paramString, ColumnResolver paramColumnResolver)
    throws EvaluationException
  {
    if ((TextUtil.isEmpty(paramString)) || (paramString.length() <= 1)) {
      throw ErrorFactory.create(new ErrorRecord("Invalid sort argument."));
    }
    String str = paramString.substring(0, 1);
    paramString = paramString.substring(1);
    // The column is validated before the prefix is checked, so an unknown column is reported even
    // if the prefix is also bad.
    TextUtil.validateColumn(paramString, paramColumnResolver.getColumns());
    SortSpec localSortSpec = new SortSpec(paramColumnResolver.indexOf(paramString));
    if ("+".equals(str))
    {
      localSortSpec.setAscending(true);
    }
    else
    {
      if ("-".equals(str))
      {
        localSortSpec.setAscending(false);
        return localSortSpec;
      }
      throw ErrorFactory.create(new ErrorRecord("Invalid sort argument."));
    }
    return localSortSpec;
  }
}
