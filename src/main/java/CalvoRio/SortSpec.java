/*
 * Sort key for one column: a column index plus a direction, built directly or parsed from a signed
 * column name such as +Name or -Price.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;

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
  
  public void setColumnIndex(int columnIndex)
  {
    this.columnIndex = columnIndex;
  }
  
  public void setAscending(boolean ascending)
  {
    this.ascending = ascending;
  }
  
  public SortSpec(int columnIndex)
  {
    this.columnIndex = columnIndex;
    this.ascending = true;
  }
  
  public SortSpec(int paramInt, boolean paramBoolean)
  {
    this.columnIndex = paramInt;
    this.ascending = paramBoolean;
  }
  
  public static SortSpec parse(String argument, ColumnResolver resolver)
    throws EvaluationException
  {
    // The argument needs at least a sign and one name character; null, empty and one-character
    // arguments are rejected.
    if ((TextUtil.isEmpty(argument)) || (argument.length() <= 1)) {
      throw ErrorFactory.create(new ErrorRecord("Invalid sort argument."));
    }
    String prefix = argument.substring(0, 1);
    argument = argument.substring(1);
    // The column name is validated before the sign is examined. For example, -Price with Price at
    // index 2 gives index 2, descending; a prefix other than + or - throws.
    TextUtil.validateColumn(argument, resolver.getColumns());
    SortSpec spec = new SortSpec(resolver.indexOf(argument));
    if ("+".equals(prefix))
    {
      spec.setAscending(true);
    }
    else
    {
      if ("-".equals(prefix))
      {
        spec.setAscending(false);
        return spec;
      }
      throw ErrorFactory.create(new ErrorRecord("Invalid sort argument."));
    }
    return spec;
  }
}
