/*
 * Multiplies a numeric attribute value by an optional parameter and returns the product as text,
 * while describe supplies the help markup that lists the input, its default of 2 and the output.
 */
package CalvoRio;

import java.math.BigDecimal;

public class MultiplyFormatter extends FormatterBase implements IFormatter
{
    @Override
    public String describe()
    {
        return "<rsb:info title='[rss:attr | " +
               	StringUtil2.nameOf(this) +
               	"([value])]' " +
               	"desc='Returns the result of multiplying the numeric attribute value with the specified value of the parameter.'>" +
               	"<ns prefix=Math             name=http://www.vendor.example/formatters/math />" + 
               	"<input name='value' desc='The optional numeric value to multiply the numeric attribute value by. Default is 2.' default='2'/>" +
               	"<output desc='The results of multiplying the numeric attribute value with the specified parameter value.'/>" +
               	"</rsb:info>";
    }

    @Override
    public String format(String param, String[] parameters) throws EvaluationException
    {
        // The second argument of parse is the value used in place of the parsed one; zero for the
        // attribute value.
        BigDecimal left = DecimalUtils.parse(param, BigDecimal.ZERO);
        BigDecimal multiplier = BigDecimal.valueOf(2);
    	
        // Without a parameter array, or with an empty one, the multiplier stays 2, so param "3.5"
        // gives the product 7.0 before toText formats it; parameters after the first are ignored.
        if (parameters != null && parameters.length > 0)
        {
        	multiplier = DecimalUtils.parse(parameters[0], multiplier);
        }
        return DecimalUtils.toText(left.multiply(multiplier));
    }
}
