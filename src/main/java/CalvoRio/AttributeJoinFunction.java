/*
 * Formatter that joins every value of an attribute into one string, using a delimiter that
 * defaults to a comma.
 */
package CalvoRio;

public class AttributeJoinFunction implements FormatterFunction {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/><output desc='The concatenated values.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] vals, String[] params) throws EvaluationException {
        // Fails when there is no value at all, so the loop below always produces at least one
        // element.
        if (vals == null || vals.length < 1) {
            throw new EvaluationException(StringUtil2.nameOf(this), "Attribute value is required.");
        }
        String delim = ",";
        if (params != null && params.length > 0) {
            // Only the first parameter is used, and any extra parameters are ignored.
            delim = params[0];
        }
        String ret = "";
        for (int i = 0; i < vals.length; i++) {
            // Puts the delimiter after every value except the last. For example, values a, b, c
            // with ";" give "a;b;c", and a single value gives that value with no delimiter.
            ret = ret + vals[i] + (i == vals.length - 1 ? "" : delim);
        }
        return ret;
    }
}
