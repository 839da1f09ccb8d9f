package CalvoRio;

import cdata.sql.IFunctionResolver;

/**
 * Under an EXPLAIN that does not analyze, answers with emulated rows (EmulatedRowCount of them)
 * of the query's columns instead of reading the source; otherwise leaves the query to the next
 * strategy.
 */
public class EmulatedStrategy implements ExecutionStrategy {

    private final QueryDefinition definition;

    /**
     * Emulated rows evaluate no functions, so the resolver is not kept.
     */
    public EmulatedStrategy(QueryDefinition definition, IFunctionResolver functionResolver) {
        this.definition = definition;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        if (!ExplainSupport.isExplainActive(definition) || ExplainSupport.isAnalyzeMode(definition)) {
            return null;
        }
        return new StrategyResult(style -> ExplainSupport.executeEmulated(definition, conn, definition.getQueryParameters(), style));
    }
}
