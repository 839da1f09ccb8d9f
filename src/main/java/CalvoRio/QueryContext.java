package CalvoRio;

import cdata.sql.SqlTable;

/**
 * The context of one execution of a decomposed query: the connection settings the statement runs
 * under and the state the binder and the node tree share while the statement is bound and
 * evaluated.
 */
public class QueryContext implements JoinContext {
    private final ConnectionSettings settings;
    private QueryDefinition definition;
    private SqlTable defaultTable;
    private boolean caseInsensitive = true;
    private boolean flag = false;

    public QueryContext(ConnectionSettings settings) {
        this.settings = settings;
    }

    /**
     * @param definition the definition of the query being executed
     */
    public QueryContext(ConnectionSettings settings, QueryDefinition definition) {
        this.settings = settings;
        this.definition = definition;
    }

    /**
     * The definition of the query being executed, or null when the context was made without one.
     */
    public QueryDefinition getDefinition() {
        return definition;
    }

    public ConnectionSettings getConnectionSettings() {
        return settings;
    }

    public ConnectionSettings getSettings() {
        return settings;
    }

    /**
     * The table an unqualified column goes to when the statement reads several tables, or null
     * when there is none and such a column is ambiguous.
     */
    public SqlTable getDefaultTable() {
        return defaultTable;
    }

    public void setDefaultTable(SqlTable table) {
        this.defaultTable = table;
    }

    /**
     * Whether text comparisons made by the engine ignore case.
     */
    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean value) {
        this.caseInsensitive = value;
    }

    /**
     * A switch that a comparison turns on for its own duration, such as the date-only comparison
     * of a DATE value against a constant.
     */
    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean value) {
        this.flag = value;
    }

    // Members the predicates read (PredicateNode).

    /**
     * What functions evaluated for this query read, through EvalContextAdapter: the query's own
     * case rule and its connection's properties.
     */
    public QueryContext getFunctionContext() {
        return this;
    }

    /**
     * The order in which table aliases and column names are matched for plan keys: by name,
     * ignoring case.
     */
    public java.util.Comparator<String> getTableNames() {
        return new KeyComparator();
    }

    /**
     * Where the column metadata of the query's tables is read: the connection.
     */
    public ConnectionSettings getMetadata() {
        return getConnectionSettings();
    }

    /**
     * When strict, the engine's constant folding reports a value it cannot compute (such as a
     * number that does not parse) instead of passing over it. Lenient unless set.
     */
    public boolean isStrictEvaluation() {
        return strictEvaluation;
    }

    public void setStrictEvaluation(boolean value) {
        this.strictEvaluation = value;
    }

    private boolean strictEvaluation;

    // Members the slicing reads (PredicateNode, SelectBinder).

    private TimeSpanSet timeSpans = new TimeSpanSet(null);

    /**
     * The time-span slicings of the query's tables, as the planner registered them; empty unless
     * set.
     */
    public TimeSpanSet getTimeSpans() {
        return timeSpans;
    }

    public TimeSpanSet getSlicing() {
        return timeSpans;
    }

    public void setSlicing(java.util.List<TimeSpanSlicing> slices) {
        this.timeSpans = new TimeSpanSet(slices);
    }

    /**
     * The comparison rules the key plans merge and compare values under: this context's.
     */
    public QueryContext getOptions() {
        return this;
    }

    /**
     * The name order column accessors are keyed by: the same as getTableNames.
     */
    public java.util.Comparator<String> getColumnSource() {
        return getTableNames();
    }

    // Members the pushdown planner reads (PushdownPlanner).

    /**
     * The definition of the query being executed: its statement state store and its tracer.
     */
    public QueryDefinition getSession() {
        return getDefinition();
    }

    private final ValueFormatter formatter = new ValueFormatter();

    /**
     * How the rows' values are written as literal text (as when an IN subquery's rows become an IN
     * list). The engine writes the same invariant forms for the client and for the source.
     */
    public ValueFormatter getColumnMetadata(boolean client) {
        return formatter;
    }

    // Members the decomposition executor sets for the per-table queries (RecursionHandler).

    private BindResult bindResult;
    private java.util.List<FilterNode> filters;
    private java.util.List<SqlTable> sourceTables;

    /**
     * The binding of the statement being executed, or null before it is bound.
     */
    public BindResult getBindResult() {
        return bindResult;
    }

    public void setBindResult(BindResult bindResult) {
        this.bindResult = bindResult;
    }

    /**
     * The root nodes of the statement's clauses (WHERE, ON conditions, GROUP BY, ORDER BY) that
     * the per-table queries may take over, or null before the statement is bound.
     */
    public java.util.List<FilterNode> getFilters() {
        return filters;
    }

    public void setFilters(java.util.List<FilterNode> filters) {
        this.filters = filters;
    }

    /**
     * The source tables of the statement in join order, one per operand of the decomposed query.
     */
    public java.util.List<SqlTable> getSourceTables() {
        return sourceTables;
    }

    public void setSourceTables(java.util.List<SqlTable> sourceTables) {
        this.sourceTables = sourceTables;
    }

    private QueryPushdownPlanner queryPlanner;
    private PushdownPlanner pushdownPlanner;

    /**
     * The planner's decisions for the statement being executed (what may be pushed), which the
     * binder and the per-table planning read through getQueryPlanner.
     */
    public void setQueryPlanner(QueryPushdownPlanner queryPlanner) {
        this.queryPlanner = queryPlanner;
    }

    /**
     * The per-table query planner of the statement, planned over its clauses and tables before any
     * table is opened, or null before that.
     */
    public PushdownPlanner getPushdownPlanner() {
        return pushdownPlanner;
    }

    public void setPushdownPlanner(PushdownPlanner pushdownPlanner) {
        this.pushdownPlanner = pushdownPlanner;
    }
}
