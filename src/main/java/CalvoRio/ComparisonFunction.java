/*
 * CONTAINS(text, search): whether the first argument contains the second, following the
 * context's case sensitivity; null when either argument is null.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class ComparisonFunction extends FunctionBase
{
	public ComparisonFunction()
	{
		super("CONTAINS", Types.BOOLEAN, 2, 2);
	}

	@Override
	public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		if (isNull(args[0]) || isNull(args[1]))
		{
			return null;
		}
		String text = converter.getValueAsString(args[0], null);
		String search = converter.getValueAsString(args[1], null);
		if (context.isCaseSensitive())
		{
			return text.contains(search);
		}
		// Without case sensitivity both the lowercased and the uppercased forms are tried.
		return text.toLowerCase().contains(search.toLowerCase()) || text.toUpperCase().contains(search.toUpperCase());
	}
}
