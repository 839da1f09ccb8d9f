/*
 * Formats an attribute value as the zero-based position of a substring within it, or -1 when the
 * substring is absent. getInfo describes that usage, and format takes the substring from params[0]
 * and an optional start index from params[1].
 */
package CalvoRio;

/**
 * Returns the index of the first occurrence of a substring in the attribute value.
 */
public class IndexOfFormatter
        extends BaseFormatter
        implements Formatter {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " +
               StringUtil2.getFormatterName(this) +
               "(substring[, integer_startindex]) ]' " +
               "desc='Returns the lowest zero-based index at which the substring is found in the attribute value.'>" +
               "<ns prefix=String" +
               "         name=http://www.formatters.example/formatters/string />" +
               "<input name='substring' " +
               "desc='The string to search for in the attribute value.' " +
               "required='true' /><input name='startindex' desc='The optional index at which to start the " +
               "search.' default='0' /><output desc='The index at which the substring is found.  If the substring is " +
               "not found, -1 is returned.'/></rsb:info>";
    }

    @Override
    public String format(String attributeValue, String[] params)
            throws EvaluationException {
        // Without a substring there is nothing to search for, so an empty parameter array fails
        // here.
        if (params.length < 1) {
            throw new EvaluationException(StringUtil2.getFormatterName(this), "You must set at least one parameter.");
        }

        // Clamp the start index to the valid range of the attribute value
        int startindex = (params.length > 1) ? StringUtil2.parseInt(params[1], 0) : 0;
        // Out-of-range starts are pulled in rather than rejected: for "abc", start 10 becomes 2
        // and -4 becomes 0, while an empty value gives -1, which the next line raises to 0.
        startindex = Math.min(startindex, attributeValue.length() - 1);
        startindex = Math.max(startindex, 0);

        return StringUtil2.intToString(attributeValue.indexOf(params[0], startindex));
    }
}
