/*
 * Evaluates LOCATE with two or three arguments by searching through StringSearch.find. It returns
 * null when isNull holds for either of the first two arguments.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class LocateFunction extends FunctionBase {

    private static final StringSearch searcher = new StringSearch();

    public LocateFunction() {
        super("LOCATE", java.sql.Types.INTEGER, 2, 3);
    }

    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] parameters) throws Exception {

        checkArguments(parameters);

        if (isNull(parameters[0]) || isNull(parameters[1])) {
            return null;
        }

        String search = converter.getValueAsString(parameters[0], null);
        String string = converter.getValueAsString(parameters[1], null);

        String result;
        if (parameters.length == 2) {
            // No start offset
            result = searcher.find(string, new String[] { search });
        } else {
            // Start position
            int start = converter.getValueAsInt(parameters[2], 0) - 1;
            result = searcher.find(string, new String[] { search, start + "" });
        }

        return converter.getValueAsInt(result, -1) + 1;
    }
}
