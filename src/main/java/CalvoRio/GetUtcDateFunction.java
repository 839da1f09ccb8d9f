/*
 * Evaluates GETUTCDATE. With an argument, it converts a string or ExtendedDateTime to UTC through
 * ExtendedDateTime.toUtc; with no argument, it hands evaluation to DefaultFunction.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

public class GetUtcDateFunction extends FunctionBase {

    public GetUtcDateFunction() {
        super("GETUTCDATE", Types.TIMESTAMP, 0, 1);
    }

    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] parameters) throws Exception {

        checkArguments(parameters);

        // If one parameter, then may try to interpret string as date
        if (parameters != null && parameters.length > 0) {
            // Convert to a date
            Object value = parameters[0];

            // try to convert to date when a string was given
            ExtendedDateTime date = null;
            // A string that fails to parse is swallowed and gives null. Any argument that is
            // neither a String nor an ExtendedDateTime also gives null.
            if (value instanceof String) {

                try {
                    date = ExtendedDateTime.parse((String) value);
                } catch (Exception e) {
                    // Parsing failed, just return null
                }
            } else if (value instanceof ExtendedDateTime) {
                date = (ExtendedDateTime) value;
            }
            if (date != null) {
                return date.toUtc();
            }
            return null;
        } else {
            return new DefaultFunction().evaluate(context, parameters);
        }
    }
}
