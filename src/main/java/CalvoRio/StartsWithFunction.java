/*
 * Implements the startswith formatter. It returns an optional iftrue or iffalse string, defaulting
 * to the strings true and false, depending on whether the attribute begins with the first
 * argument.
 */
package CalvoRio;

public class StartsWithFunction extends ScalarFunctionBase implements AggregateFunction {

    @Override
    public String getDocumentation() {
        return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value starts with the specified parameter, false (or iffalse) otherwise.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string expected at the begining.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' default= 'true' /><input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' default= 'false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
    }

    @Override
    public String evaluate(String attr1, String[] arguments) throws EvaluationException {
        if (arguments.length < 1)
            throw new EvaluationException(StringUtil2.getName(this), "You must set one parameter.");
        // Missing optional arguments fall back to the defaults. Example: attribute abc with (a)
        // returns true, and with (b, yes, no) returns no.
        String iftrue = (arguments != null && arguments.length > 1) ? arguments[1] : "true";
        String iffalse = (arguments != null && arguments.length > 2) ? arguments[2] : "false";
        // Case-sensitive prefix test. An empty substring always matches, and a null attribute
        // throws.
        return attr1.startsWith(arguments[0]) ? iftrue : iffalse;
    }
}
