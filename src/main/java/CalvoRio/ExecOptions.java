package CalvoRio;

import cdata.sql.JoinType;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of one engine instance and the pushdown policy its planner reads. By default merge
 * optimization and the rewrite of results to the query as written are on, a cancel is passed to
 * the source, tables are not sliced, and no join gets a row limit: neither the policy row limit
 * nor the limit moved onto one side of a key join, both of which may drop joined rows. The page
 * size is unset (-1) until the engine derives it from the connection.
 */
public class ExecOptions implements QueryGuard {

    /**
     * The options an engine starts from. An engine works on its own copy, so setting the page size
     * of one connection leaves every other engine as it was.
     */
    public static final ExecOptions DEFAULT = new ExecOptions();

    private int pageSize = -1;
    private boolean mergeOptimizationDisabled = false;
    private boolean resultRewriteEnabled = true;
    private boolean sourceCancelEnabled = true;
    private boolean joinRowLimitEnabled = false;
    private int joinRowLimit = 0;
    private List<JoinType> limitedJoinTypes = new ArrayList<JoinType>();
    private boolean keyJoinLimitEnabled = false;
    private boolean slicedByDefault = false;

    public ExecOptions() {
    }

    public ExecOptions(ExecOptions options) {
        this.pageSize = options.pageSize;
        this.mergeOptimizationDisabled = options.mergeOptimizationDisabled;
        this.resultRewriteEnabled = options.resultRewriteEnabled;
        this.sourceCancelEnabled = options.sourceCancelEnabled;
        this.joinRowLimitEnabled = options.joinRowLimitEnabled;
        this.joinRowLimit = options.joinRowLimit;
        this.limitedJoinTypes = new ArrayList<JoinType>(options.limitedJoinTypes);
        this.keyJoinLimitEnabled = options.keyJoinLimitEnabled;
        this.slicedByDefault = options.slicedByDefault;
    }

    /**
     * The number of rows the engine reads from a source per page; -1 leaves it to the source.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isMergeOptimizationDisabled() {
        return this.mergeOptimizationDisabled;
    }

    /**
     * When on, results at the top of the chain are reshaped to the query as written (aliases,
     * expanded wildcards, column order).
     */
    public boolean isResultRewriteEnabled() {
        return this.resultRewriteEnabled;
    }

    /**
     * When on, a cancel is sent to the source; otherwise only the engine's own guard is tripped.
     */
    public boolean isSourceCancelEnabled() {
        return this.sourceCancelEnabled;
    }

    public boolean isJoinRowLimitEnabled() {
        return this.joinRowLimitEnabled;
    }

    /**
     * The policy row limit for the join types listed by getLimitedJoinTypes; 0 means none.
     */
    public int getJoinRowLimit() {
        return this.joinRowLimit;
    }

    public List<JoinType> getLimitedJoinTypes() {
        return this.limitedJoinTypes;
    }

    public boolean isKeyJoinLimitEnabled() {
        return this.keyJoinLimitEnabled;
    }

    /**
     * Whether a table without a slicing tip is read in slices.
     */
    public boolean isSlicedByDefault() {
        return this.slicedByDefault;
    }
}
