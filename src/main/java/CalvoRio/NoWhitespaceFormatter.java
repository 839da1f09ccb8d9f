/*
 * Formatter that strips every run of whitespace from an attribute value; getDescription returns
 * the markup describing it.
 */
package CalvoRio;

public class NoWhitespaceFormatter extends FormatterBase implements Formatter {
    /**
     * A pattern that matches all whitespace.
     */
    static final String WHITESPACE_PATTERN = "\\s+";

    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | nowhitespace() ]' desc='Removes the white space from the string represented by the atttribute value.'><ns prefix=String " +
        "        name=http://www.rssbus.com/formatters/string " +
            "/>" +
            "<output desc='The string without the space.'/></rsb:info>";
    }


    @Override
    public String removeWhitespace(String attrValue, String[] p) throws CacheMissException {
        // The \s+ pattern removes spaces, tabs and line breaks entirely, so 'a b c' becomes 'abc';
        // the p array is ignored and a null value throws NullPointerException.
        return attrValue.replaceAll(WHITESPACE_PATTERN, "");
    }
}
