/*
 * Implements the REPLACE SQL function. evaluate checks that there are exactly three arguments,
 * returns null if any of them is null, and otherwise passes the expression and a
 * pattern/replacement pair to a shared ReplaceFormatter.
 */
package CalvoRio;

public class ReplaceFunction2 extends SqlFunctionBase implements AggregateFunction {
    /**
     * One formatter serves every call on every instance.
     */
    private static final ReplaceFormatter replacer = new ReplaceFormatter();

    @Override
    public String getDocumentation() {
        return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' /><input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/><input name='string_replacement' desc='The replacement string.' req='true'/><output desc='The new string.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] arguments) throws EvaluationException {
        // A null array, or any count other than three, throws. With three arguments, a null in any
        // position returns null before the formatter is reached.
        if (arguments != null && arguments.length == 3) {
            if (arguments[0] == null || arguments[1] == null || arguments[2] == null)
                return null;
            return replacer.replace(arguments[0], new String[] { arguments[1], arguments[2] });
        } 
        throw ExceptionFactory.create(StringUtil2.getName(this), "You must set three parameters.", new Object[0]);
    }
}
