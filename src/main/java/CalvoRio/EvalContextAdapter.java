package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * Lets a function evaluated by the engine read the query's context: text compares with case
 * unless the query ignores case, and properties are the connection's.
 */
public class EvalContextAdapter implements FunctionEvaluationContext {
    private final QueryContext context;

    public EvalContextAdapter(QueryContext context) {
        this.context = context;
    }

    @Override
    public boolean isCaseSensitive() {
        return !context.isCaseInsensitive();
    }

    /**
     * Null when the property is unknown or the query has no connection.
     */
    @Override
    public Object getProperty(String name) {
        ConnectionSettings settings = context.getSettings();
        return settings == null ? null : settings.getFunctionProperty(name);
    }
}
