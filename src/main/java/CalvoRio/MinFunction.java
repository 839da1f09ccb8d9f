/*
 * Formatter that returns the smallest of the expression values as a formatted decimal.
 */
package CalvoRio;

import java.math.BigDecimal;

public class MinFunction implements Formatter 
{
    @Override
	public String getDescription() 
	{
		return "<rsb:info title='[rss:attr | arraymin()]' desc='Returns the minimum value of the attribute array elements.'><ns prefix=String " +
				"        name=http://www.vendor.example/formatters/string /><output desc='A double value.'/></rsb:info>";
	}

    @Override
	public String format(String[] exp, String[] params) throws EvaluationException 
	{
		BigDecimal result = BigDecimal.ZERO;
		
		for (int i = 0; i < exp.length; i++)
		{
			// Zero is the fallback passed to DecimalUtil.parse, and an empty input array leaves
			// the result at zero.
			BigDecimal current = DecimalUtil.parse(exp[i],  BigDecimal.ZERO);
			
			if (i == 0) 
			{
				result = current;
			} 
			else 
			{
				// Example: inputs "3", "-1" and "2" give -1.
				result = result.min(current);
			}
		}
		return DecimalUtil.format(result);
	}
}
