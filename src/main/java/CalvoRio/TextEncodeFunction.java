/*
 * Implements a TEXT_ENCODE function that turns a String into bytes in a named charset through
 * ValueConverter.getValueAsBinary.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.FunctionEvaluationContext;

import java.nio.charset.Charset;
import java.sql.Types;

public class TextEncodeFunction extends FunctionBase {

	public TextEncodeFunction() {
		super("TEXT_ENCODE", Types.VARBINARY, 2, 2);
	}

	@Override
	public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {

		validateArguments(args);
		// A null in either argument yields an empty array rather than null.
		if(isNull(args[0]) || isNull(args[1]))	return new byte[0];

		if(!(args[0] instanceof String)) {
			throw ErrorFactory.create(new ErrorRecord.Builder().withCode(327684).withMessage("TEXT_ENCODE requires a String as the first input.").build()
					);
		}
		// A charset name given as char[] is accepted by turning it into a String first.
		if(args[1] instanceof char[]) args[1] = new String((char[])args[1]);
		if(!(args[1] instanceof String)) {
			throw ErrorFactory.create(new ErrorRecord.Builder().withCode(327684).withMessage("TEXT_ENCODE requires a Charset name as the second input.").build()
					);
		}
		// Charset.forName throws for an unknown or malformed charset name.
		Charset charSet = Charset.forName((String)args[1]);
		return new ValueConverter().getValueAsBinary(args[0], charSet, new byte[0]);		
	}
}
