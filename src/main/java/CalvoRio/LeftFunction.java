/*
 * Evaluates LEFT(value, count): a null argument gives null, and a negative count throws.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

/**
 * Implementation of the SQL scalar function "left."
 *
 */
public class LeftFunction extends FunctionBase {

	public LeftFunction() {
		super("LEFT", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {

		checkArguments(args);

		if (isNull(args[0]) || isNull(args[1]))
			return null;

		String value = converter.getValueAsString(args[0], null);
		int count = converter.getValueAsInt(args[1], 0);

		if (count < 0)
			throw FunctionErrors.createException(
				"Function",
				FunctionErrors.message("The count value requires a positive number."),
				new Object[0]);

		// Capping at the length keeps substring in range: LEFT('abc', 5) takes min(3, 5) = 3
		// characters, and a count of 0 gives an empty string.
		return value.substring(0, Math.min(value.length(), count));
	}
}
