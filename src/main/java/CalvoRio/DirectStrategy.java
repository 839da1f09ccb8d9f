package CalvoRio;

import cdata.sql.IFunctionResolver;

/**
 * Sends a pass-through query to the source as it is, the engine adding nothing; any other query
 * is left to the next strategy.
 */
public class DirectStrategy implements ExecutionStrategy {

    private final QueryDefinition definition;

    /**
     * The source resolves the functions of a pass-through query, so the resolver is not kept.
     */
    public DirectStrategy(QueryDefinition definition, IFunctionResolver functionResolver) {
        this.definition = definition;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        if (!definition.getQueryPassThrough()) {
            return null;
        }
        return new StrategyResult(style -> conn.executeRecursionAware(definition, style, false));
    }
}
