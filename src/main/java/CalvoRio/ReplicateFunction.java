package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class ReplicateFunction
  extends FunctionBase
{
  public ReplicateFunction()
  {
    super("REPLICATE", 12, 2, 2);
  }
  
  @Override
  public Object evaluate(FunctionEvaluationContext paramFunctionEvaluationContext, Object[] paramArrayOfObject)
    throws Exception
  {
    if (!hasValidArguments(paramArrayOfObject, true)) {
      return null;
    }
    // The count is checked against the "defaultcolumnsize" context property, which must be an
    // Integer. A count above it throws, a negative count returns null, and zero returns "".
    // REPLICATE('ab', 3) gives "ababab".
    int i = valueConverter.getValueAsInt(paramArrayOfObject[1], 0);
    int j = ((Integer) paramFunctionEvaluationContext.getProperty("defaultcolumnsize")).intValue();
    if (i > j) {
      throw FunctionErrors.create("Function", FunctionErrors.format("The count ({0}) is greater than the max column size ({1}).", new Object[] { i + "", j + "" }), new Object[0]);
    }
    if (i < 0) {
      return null;
    }
    if (i == 0) {
      return "";
    }
    StringBuffer localStringBuffer = new StringBuffer();
    String str = valueConverter.getValueAsString(paramArrayOfObject[0], null);
    for (; i > 0; i--) {
      localStringBuffer.append(str);
    }
    return localStringBuffer.toString();
  }
}
