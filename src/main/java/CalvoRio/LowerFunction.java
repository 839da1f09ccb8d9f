/*
 * SQL LOWER formatter that lower-cases its single string argument.
 */
package CalvoRio;

public class LowerFunction extends StringFunctionBase implements FormatterFunction {
    @Override
    public String getDescription() {
        return "<rsb:info title='LOWER ( character_expression )' desc='Returns the character expression with the uppercase character data converted to lowercase.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><output desc='The string in lowercase.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws EvaluationException {
        // Exactly one parameter is allowed; any other count raises an EvaluationException.
        if (params.length != 1) {
            throw ExceptionFactory.create("lower", "You must set one parameter.", new Object[]{});
        }
        if (params[0] == null) {
            // A null input gives a null result rather than an error, which follows SQL null
            // handling.
            return null;
        }
        // Uses the JVM default locale, so the result can vary with the locale the process runs in.
        return params[0].toLowerCase();
    }
}
