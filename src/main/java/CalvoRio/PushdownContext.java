package CalvoRio;

import cdata.sql.OperationRank;
import cdata.sql.SqlStatement;

/**
 * The planner's allowances as a context strategy reads them: which statement may run in place of
 * the query, and whether it goes to the source as it is or through evaluation and decomposition
 * again. This context pushes the query unchanged, and only when the planner ranked the query and
 * listed nothing the source cannot run (the level stayed Full).
 */
public class PushdownContext {

    private final QueryPushdownPlanner planner;

    public PushdownContext(QueryPushdownPlanner planner) {
        this.planner = planner;
    }

    public QueryPushdownPlanner getPlanner() {
        return planner;
    }

    /**
     * The statement to run in place of the definition's query, or null when this context has none.
     */
    public SqlStatement getStatement(QueryDefinition definition) throws Exception {
        if (planner.hasUnsupportedOperations() && planner.getPushdownLevel() == OperationRank.Full) {
            return definition.getQuery().getQuery().getStatement();
        }
        return null;
    }

    /**
     * False: the statement goes to the source as it is.
     */
    public boolean isEvaluated() {
        return false;
    }
}
