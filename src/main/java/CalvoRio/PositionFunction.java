/*
 * Returns the 1-based position of the first argument within the second, following the context's
 * case sensitivity, or null if either argument is null.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class PositionFunction extends FunctionBase
{
	public PositionFunction()
	{
		super("POSITION", Types.INTEGER, 2, 2);
	}

	@Override
	public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception
	{
	    validateArguments(args);
		if (isNull(args[0]) || isNull(args[1]))
		{
			return null;
		}
		else
		{
			String searchString = converter.getValueAsString(args[1], null);
			String findMe = converter.getValueAsString(args[0], null);
			boolean sensitive = context.isCaseSensitive();
			int startIndex = 0;
			// Adding 1 turns a 0-based index into a 1-based one, so a -1 from indexOf2 becomes 0.
			return IndexOfFunction.indexOf2(sensitive, searchString, findMe, startIndex) + 1;
		}
	}

}
