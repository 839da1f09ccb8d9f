package CalvoRio;

import cdata.sql.IFunctionResolver;

/**
 * The planner's strategy for a composite SELECT: the slice rewriter that pages it by the column
 * names of its table.
 */
public class CompositeSelectStrategy extends SliceStatementRewriter {

    public CompositeSelectStrategy(QueryDefinition definition, IFunctionResolver resolver, QueryPushdownPlanner planner) {
        super(definition, resolver, planner);
    }
}
