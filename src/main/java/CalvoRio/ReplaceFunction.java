/*
 * Three-argument SQL REPLACE returning VARCHAR, with its own null and empty handling on top of
 * StringUtil2.replace.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class ReplaceFunction extends FunctionBase {
    public ReplaceFunction() {
        super("REPLACE", Types.VARCHAR, 3, 3);
    }

    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
        validateArguments(args);
        // Any null argument gives null, and so does empty text: REPLACE('', 'a', 'b') is null.
        if (!isNull(args[0]) && !isNull(args[1]) && !isNull(args[2])) {
            String text = converter.getValueAsString(args[0], (String)null);
            if (StringUtil2.isNullOrEmpty(text)) {
                return null;
            } else {
                String search = converter.getValueAsString(args[1], (String)null);
                // An empty search string returns the replacement alone instead of the text, so
                // REPLACE('abc', '', 'x') gives 'x'.
                if (StringUtil2.isNullOrEmpty(search)) {
                    return converter.getValueAsString(args[2], (String)null);
                } else {
                    String replacement = converter.getValueAsString(args[2], (String)null);
                    return StringUtil2.replace(text, search, replacement);
                }
            }
        } else {
            return null;
        }
    }
}
