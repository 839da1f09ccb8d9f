/*
 * Formatter that rounds a numeric attribute value up to the next integer and returns it as text,
 * with getDescription giving its help markup.
 */
package CalvoRio;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CeilingFunction extends FormatterBase implements IFormatter {
    @Override
    public String getDescription() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtil2.getName(this))
                .append("()]' desc='Returns the smallest integer greater than or equal to a numeric attribute value.'>")
                .append("<ns prefix=Math             name=http://www.scripts.example/formatters/math />")
                .append("<output desc='The smallest integer greater than or equal to the specified attribute value.'/></rsb:info>")
                .toString();
    }

    /**
     * Rounds toward positive infinity at scale 0, so 2.1 gives 3 and -2.1 gives -2. args are
     * ignored, and BigDecimal.ZERO is the fallback handed to DecimalUtil.parse.
     */
    @Override
    public String evaluate(String value, String[] args) throws EvaluationException {
        return DecimalUtil.format(DecimalUtil.parse(value, BigDecimal.ZERO).setScale(0, RoundingMode.CEILING));
    }
}
