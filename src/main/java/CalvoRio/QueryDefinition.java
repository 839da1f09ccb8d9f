package CalvoRio;

import cdata.sql.DataStatementConfig;
import cdata.sql.DataStatementStateStore;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlExpression;
import cdata.sql.SqlModifier;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * A statement the engine makes for a part of a parent statement: its own query, parameters and
 * config, a state store layered over the parent's (so the root store is shared by the whole
 * tree), and the tables it binds. Connection, statement id and context variables are the
 * parent's.
 */
public class QueryDefinition implements IDataStatement {
    private final IDataStatement parent;
    private SQLQuery query;
    private QueryParameterCollection queryParameters;
    private final QueryGuard guard;
    private final DataStatementStateStore stateStore;
    private DataStatementConfig config;
    private int timeout;
    private final Hashtable<String, BoundTable> bindings = new Hashtable<>();

    public QueryDefinition(IDataStatement parent, SQLQuery query, QueryParameterCollection queryParameters,
                           QueryGuard guard) {
        this.parent = parent;
        this.query = query;
        // A sub-query made without values of its own binds its markers to the parent's
        this.queryParameters = queryParameters == null && parent instanceof QueryDefinition
                ? markerValues(query, ((QueryDefinition) parent).getQueryParameters()) : queryParameters;
        this.guard = guard;
        this.stateStore = new DataStatementStateStore(parent.getStateStore());
        this.timeout = parent.getTimeout();
        this.config = parent.getConfig() != null ? parent.getConfig()
                : DataStatementConfig.createBuilder(parent.getConnection()).build();
    }

    /**
     * The values of the markers the query names; a source binds every value it is given, so a
     * query without markers gets none. An anonymous marker takes them all.
     */
    private static QueryParameterCollection markerValues(SQLQuery query, QueryParameterCollection values) {
        if (values == null || values.isEmpty() || query == null || query.getQuery() == null) {
            return values;
        }
        final HashSet<String> names = new HashSet<String>();
        try {
            new SqlModifier() {
                @Override
                protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
                    if (expression instanceof SqlValueExpression && ((SqlValueExpression) expression).isParameter()) {
                        String name = ((SqlValueExpression) expression).getParameterName();
                        names.add(name == null ? "?" : name.replaceFirst("^[@:]", "").toLowerCase());
                    }
                    return super.modifyExpression(expression);
                }
            }.modify(query.getQuery());
        } catch (Exception ex) {
            return values;
        }
        if (names.contains("?")) {
            return values;
        }
        QueryParameterCollection used = new QueryParameterCollection();
        for (QueryParameter value : values) {
            if (value.getName() != null && names.contains(value.getName().replaceFirst("^[@:]", "").toLowerCase())) {
                used.add(value);
            }
        }
        return used;
    }

    public IDataStatement getParent() {
        return this.parent;
    }

    /**
     * The options this definition runs under, as given when it was made; null when none were.
     */
    public ExecutionOptions getExecutionOptions() {
        return this.guard;
    }

    /**
     * A query whose select is a step of a recursive common table expression.
     */
    public boolean isRecursive() {
        return this.query != null && this.query.getQuery() != null
                && this.query.getQuery().getSelect() instanceof RecursiveSelect;
    }

    /**
     * Binds the table under its name, ignoring case; a later binding of the name replaces it.
     */
    public void bind(BoundTable table) {
        this.bindings.put(table.getName().toLowerCase(), table);
    }

    /**
     * The binding of the name in this definition alone, or null.
     */
    public BoundTable findBinding(String tableName) {
        return tableName == null ? null : this.bindings.get(tableName.toLowerCase());
    }

    /**
     * The cached result bound to the name here or, failing that, in the nearest parent
     * definition that binds it; null when none holds a result for it.
     */
    public IResultSet getCachedResult(String tableName) {
        IDataStatement statement = this;
        while (statement instanceof QueryDefinition) {
            BoundTable table = ((QueryDefinition) statement).findBinding(tableName);
            if (table != null) {
                return table.getResult();
            }
            statement = ((QueryDefinition) statement).getParent();
        }
        return null;
    }

    @Override
    public IDataConnection getConnection() {
        return this.parent.getConnection();
    }

    @Override
    public String getUserStatementId() {
        return this.parent.getUserStatementId();
    }

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean getQueryPassThrough() {
        return this.config.isQueryPassThrough();
    }

    @Override
    public SQLQuery getQuery() {
        return this.query;
    }

    @Override
    public void setQuery(SQLQuery query) {
        this.query = query;
    }

    @Override
    public QueryParameterCollection getQueryParameters() {
        return this.queryParameters;
    }

    @Override
    public void setQueryParameters(QueryParameterCollection queryParameters) {
        this.queryParameters = queryParameters;
    }

    /**
     * The parent statement stays open; it is closed by its own owner.
     */
    @Override
    public void close() throws Exception {
    }

    @Override
    public String[] getContextVariableNames() {
        return this.parent.getContextVariableNames();
    }

    @Override
    public String getContextVariableValue(String varName) {
        return this.parent.getContextVariableValue(varName);
    }

    @Override
    public void setContextVariable(String varName, String varValue) {
        this.parent.setContextVariable(varName, varValue);
    }

    @Override
    public DataStatementStateStore getStateStore() {
        return this.stateStore;
    }

    @Override
    public DataStatementConfig getConfig() {
        return this.config;
    }

    @Override
    public void setConfig(DataStatementConfig config) {
        this.config = config;
    }

    // Members the per-table result sets read (PushdownResultSet).

    private StatementMetadata statementMetadata;
    private TableMappings mappings;
    private final java.util.Set<String> internalJoins = new java.util.HashSet<>();

    /**
     * The definition a query context runs under is the session: it is its own definition.
     */
    public QueryDefinition getQueryDefinition() {
        return this;
    }

    /**
     * The outer values a correlated statement runs with, or null when it is not correlated.
     */
    public StatementMetadata getStatementMetadata() {
        return this.statementMetadata;
    }

    public void setStatementMetadata(StatementMetadata statementMetadata) {
        this.statementMetadata = statementMetadata;
    }

    /**
     * The table mappings of this definition, seeing those of the definitions it was made under.
     */
    public TableMappings getMappings() {
        if (this.mappings == null) {
            this.mappings = new TableMappings(this.parent instanceof QueryDefinition
                    ? ((QueryDefinition) this.parent).getMappings() : null);
        }
        return this.mappings;
    }

    public MappedEntry getTableMapping(SqlTable table) {
        return getMappings().lookup(table);
    }

    public void setTableMapping(SqlTable table, MappedEntry entry) {
        getMappings().put(table, entry);
    }

    /**
     * True when the table of this alias (case ignored) must be read in parts joined by the
     * engine even when a single query would do.
     */
    public boolean requiresInternalJoin(String alias) {
        return alias != null && this.internalJoins.contains(alias.toLowerCase());
    }

    public void setRequiresInternalJoin(String alias) {
        this.internalJoins.add(alias.toLowerCase());
    }
}
