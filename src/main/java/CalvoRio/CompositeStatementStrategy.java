package CalvoRio;

import cdata.sql.IFunctionResolver;

/**
 * The planner's strategy for any other composite statement: the same slice rewriter, which
 * rejects options that name no pages.
 */
public class CompositeStatementStrategy extends SliceStatementRewriter {

    public CompositeStatementStrategy(QueryDefinition definition, IFunctionResolver resolver, QueryPushdownPlanner planner) {
        super(definition, resolver, planner);
    }
}
