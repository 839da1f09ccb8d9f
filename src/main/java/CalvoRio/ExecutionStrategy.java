package CalvoRio;

/**
 * One way the pushdown planner can run a query the source supports only in part. A strategy that
 * cannot run the query its way returns null, and the planner tries the next one.
 */
public interface ExecutionStrategy {

    StrategyResult execute(QueryConnector conn) throws Exception;
}
