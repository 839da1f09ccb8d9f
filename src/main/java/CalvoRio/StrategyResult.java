package CalvoRio;

import cdata.sql.IResultSet;

/**
 * What an execution strategy settled on. The result set is opened only when the planner asks
 * for it, with the read style the engine was called with.
 */
public class StrategyResult {

    /**
     * Opens the strategy's result set for a read style.
     */
    public interface ResultSource {
        IResultSet open(int style) throws Exception;
    }

    private final ResultSource source;

    public StrategyResult(ResultSource source) {
        this.source = source;
    }

    public IResultSet getResultSet(int style) throws Exception {
        return source.open(style);
    }
}
