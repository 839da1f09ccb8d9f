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

    /**
     * The time-span slicings of the query's tables: the slicing tips the planner registered for
     * them, none without a planner.
     */
    public TimeSpanSet getTimeSpans() {
        QueryPushdownPlanner planner = getQueryPlanner();
        return new TimeSpanSet(planner != null ? planner.getTableEntries() : null);
    }

    public TimeSpanSet getSlicing() {
        return getTimeSpans();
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

    /**
     * The statement a sub-query of the query runs under: the definition being executed.
     */
    public QueryDefinition getConnection() {
        return getDefinition();
    }

    /**
     * The read mode a sub-query of the query is executed with: 2 (schema only) when the query
     * itself is read for its schema only, otherwise 0.
     */
    public int getTraceId() {
        return schemaOnly ? 2 : 0;
    }

    private final ValueFormatter formatter = new ValueFormatter();

    /**
     * How the rows' values are written as literal text (as when an IN subquery's rows become an IN
     * list). The engine writes the same invariant forms for the client and for the source.
     */
    public ValueFormatter getColumnMetadata(boolean client) {
        return formatter;
    }

    /**
     * The same writer, under the name the sub-query filters use.
     */
    public ValueFormatter getConverter(boolean client) {
        return getColumnMetadata(client);
    }

    // Members the per-table result sets read (PushdownResultSet).

    private BindResult bindResult;
    private final java.util.Set<SqlTable> subQueries = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<SqlTable, Boolean>());
    private final java.util.IdentityHashMap<SqlTable, ParsedQuery> plannedQueries = new java.util.IdentityHashMap<SqlTable, ParsedQuery>();
    private boolean schemaOnly;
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
     * Whether the query is run for its metadata only (read mode 2), so its tables read no rows.
     */
    public void setSchemaOnly(boolean schemaOnly) {
        this.schemaOnly = schemaOnly;
    }

    /**
     * The queries planned for a table, as the pushdown planner wrote them (one per value
     * combination): onlyPushDown when the table reads only pushed-down columns, alwaysFalse when
     * the criteria can never match.
     */
    public void setPlannedQueries(SqlTable table, String[] statements, boolean onlyPushDown, boolean alwaysFalse) throws Exception {
        java.util.List<cdata.sql.SqlParser> parsers = new java.util.ArrayList<cdata.sql.SqlParser>();
        for (int i = 0; !alwaysFalse && statements != null && i < statements.length; i++) {
            if (statements[i] != null && statements[i].trim().length() > 0) {
                parsers.add(cdata.sql.SqlParser.Parse(statements[i], settings.getDialect()));
            }
        }
        plannedQueries.put(table, new ParsedQuery(parsers.toArray(new cdata.sql.SqlParser[0]), onlyPushDown, alwaysFalse, false));
    }

    /**
     * The column nodes the statement's binding bound to the table of this alias (case ignored);
     * an empty list when there are none or the statement is not bound yet.
     */
    public java.util.List<ColumnRef> getColumnRefs(String alias) {
        java.util.List<ColumnRef> refs = new java.util.ArrayList<ColumnRef>();
        for (ColumnOwnerNodes nodes : bindResult == null ? java.util.Collections.<ColumnOwnerNodes>emptyList() : bindResult.getGroups().values()) {
            for (ColumnRef ref : nodes.asList()) {
                SqlTable t = ref.getTable();
                if (alias != null && t != null && alias.equalsIgnoreCase(t.getAlias()) && !refs.contains(ref)) {
                    refs.add(ref);
                }
            }
        }
        return refs;
    }

    /**
     * The per-table queries of a table: those planned for it when there are any, otherwise one
     * select of the table alone (without its join and pivot) reading the plain columns bound to
     * it, or every column when allColumns is set, when none is bound, or for a nested join or a
     * pivot source. A left semi-join table reads distinct rows. Criteria that can never match
     * leave the single select, marked schema-only.
     */
    public ParsedQuery parse(boolean leftSemi, boolean allColumns, SqlTable table) throws Exception {
        ParsedQuery planned = plannedQueries.get(table);
        if (planned != null && planned.getParsers().length > 0) {
            return planned;
        }
        SqlTable source = SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName())
                .setAlias(table.getAlias()).setNestedJoin(table.getNestedJoin()).setQuery(table.getQuery())
                .setTableValueFunction(table.getTableValueFunction()).setCrossApply(table.getCrossApply()).build();
        cdata.sql.SqlCollection<cdata.sql.SqlColumn> columns = new cdata.sql.SqlCollection<cdata.sql.SqlColumn>();
        if (!allColumns && table.getNestedJoin() == null && table.getPivot() == null) {
            java.util.Set<String> names = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            for (ColumnRef ref : getColumnRefs(table.getAlias())) {
                if (ref instanceof GeneralColumnNode && names.add(ref.getBaseName())) {
                    columns.add(new cdata.sql.SqlGeneralColumn(ref.getBaseName()));
                }
            }
        }
        if (columns.isEmpty()) {
            columns.add(new cdata.sql.SqlWildcardColumn());
        }
        cdata.sql.SqlSelectStatement select = new cdata.sql.SqlSelectStatement(settings.getDialect());
        select.setColumns(columns);
        select.setTable(source);
        select.setDistinct(leftSemi);
        boolean never = planned != null && planned.isSchemaOnly();
        return new ParsedQuery(new cdata.sql.SqlParser[] {new cdata.sql.SqlParser(select)},
                planned != null && planned.hasOnlyPushDownColumns(), never, false);
    }

    /**
     * Notes that the table's query runs as a statement nested under this one.
     */
    public void markSubQuery(SqlTable table) {
        subQueries.add(table);
    }

    /**
     * True when the statement the table is read for wants metadata only: a table of this query,
     * or a sub-query of it marked as such, when this query is run schema-only.
     */
    public boolean hasSchemaOnlyParent(SqlTable table) {
        return schemaOnly && (table.getQuery() == null || subQueries.contains(table));
    }

    /**
     * True when the table's queries go to the source as written: the query runs as pass-through.
     */
    public boolean isPassThrough(SqlTable table) {
        return definition != null && definition.getQueryPassThrough();
    }

    /**
     * The outer columns a correlated derived table's query refers to, as the statement's binding
     * found them; null when the query is not a correlated derived table of the statement.
     */
    public StatementMetadata getStatementMetadata(cdata.sql.SqlQueryStatement query) {
        SubqueryListResult refs = bindResult == null ? null : bindResult.getSubquery(query);
        return refs != null && refs.isCorrelated() ? new StatementMetadata(refs.getRefs()) : null;
    }

    /**
     * The query that computes a PIVOT or UNPIVOT table in plain SQL over its source select,
     * which is read as a derived table under the pivot's source alias. PIVOT(AGG(v) FOR c IN (x,
     * y)) over the source columns names gives the columns that are neither c nor an argument of
     * AGG, grouped, and AGG(CASE WHEN c = 'x' THEN v END) AS x for each listed value (COUNT(*)
     * counts 1). UNPIVOT(v FOR c IN (x, y)) gives, for each listed column x, the other columns
     * with 'x' AS c and x AS v where x is not NULL, joined by UNION ALL; without names the
     * source select's own columns are used. Null for a PIVOT whose source columns are unknown.
     */
    public cdata.sql.SqlQueryStatement buildPivotQuery(cdata.sql.SqlQueryStatement src, SqlTable table, String[] colNames) throws Exception {
        cdata.sql.SqlPIVOT pivot = table.getPivot();
        String sourceAlias = pivot.getSourceAlias() != null ? pivot.getSourceAlias() : table.getAlias();
        SqlTable from = new SqlTable.NestedQueryBuilder(src).setAlias(sourceAlias).build();
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (colNames != null) {
            names.addAll(java.util.Arrays.asList(colNames));
        } else if (pivot.getType() == cdata.sql.PIVOTType.PIVOT) {
            return null;
        } else {
            for (cdata.sql.SqlColumn c : src.getColumns()) {
                names.add(c.getAlias() != null ? c.getAlias() : c.getColumnName());
            }
        }
        java.util.Set<String> taken = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        java.util.List<String> listed = new java.util.ArrayList<String>();
        for (cdata.sql.SqlExpression item : pivot.getColumnList()) {
            listed.add(item instanceof cdata.sql.SqlColumn ? ((cdata.sql.SqlColumn) item).getColumnName()
                    : item.evaluate().getValueAsString(""));
        }
        if (pivot.getType() == cdata.sql.PIVOTType.PIVOT) {
            cdata.sql.SqlColumn agg = pivot.getValueColumn();
            cdata.sql.SqlExpression value = agg;
            String function = null;
            taken.add(pivot.getPivotColumn().getColumnName());
            if (agg instanceof cdata.sql.SqlFormulaColumn) {
                function = agg.getColumnName();
                cdata.sql.SqlCollection<cdata.sql.SqlExpression> args = ((cdata.sql.SqlFormulaColumn) agg).getParameters();
                value = args == null || args.isEmpty() || args.get(0) instanceof cdata.sql.SqlWildcardColumn
                        ? new cdata.sql.SqlValueExpression(new cdata.sql.SqlValue(cdata.sql.SqlValueType.NUMBER, "1")) : args.get(0);
                for (int a = 0; args != null && a < args.size(); a++) {
                    if (args.get(a) instanceof cdata.sql.SqlColumn) {
                        taken.add(((cdata.sql.SqlColumn) args.get(a)).getColumnName());
                    }
                }
            } else {
                taken.add(agg.getColumnName());
            }
            cdata.sql.SqlCollection<cdata.sql.SqlColumn> columns = new cdata.sql.SqlCollection<cdata.sql.SqlColumn>();
            cdata.sql.SqlCollection<cdata.sql.SqlExpression> groupBy = new cdata.sql.SqlCollection<cdata.sql.SqlExpression>();
            for (String name : names) {
                if (!taken.contains(name)) {
                    columns.add(new cdata.sql.SqlGeneralColumn(name));
                    groupBy.add(new cdata.sql.SqlGeneralColumn(name));
                }
            }
            for (int i = 0; i < listed.size(); i++) {
                cdata.sql.SqlExpression item = pivot.getColumnList()[i];
                cdata.sql.SqlExpression match = item instanceof cdata.sql.SqlColumn
                        ? new cdata.sql.SqlValueExpression(new cdata.sql.SqlValue(cdata.sql.SqlValueType.STRING, listed.get(i))) : item;
                cdata.sql.SqlCollection<cdata.sql.SqlExpression> when = new cdata.sql.SqlCollection<cdata.sql.SqlExpression>();
                when.add(null);
                when.add(new cdata.sql.SqlCriteria(new cdata.sql.SqlGeneralColumn(pivot.getPivotColumn().getColumnName()), cdata.sql.ComparisonType.EQUAL, match));
                when.add(value);
                if (function == null) {
                    columns.add(new cdata.sql.SqlFormulaColumn("CASE", listed.get(i), when));
                } else {
                    cdata.sql.SqlExpression picked = new cdata.sql.SqlFormulaColumn("CASE", when);
                    cdata.sql.SqlCollection<cdata.sql.SqlExpression> args = new cdata.sql.SqlCollection<cdata.sql.SqlExpression>();
                    args.add(picked);
                    columns.add(new cdata.sql.SqlFormulaColumn(function, listed.get(i), args));
                }
            }
            cdata.sql.SqlSelectStatement select = new cdata.sql.SqlSelectStatement(settings.getDialect());
            select.setColumns(columns);
            select.setTable(from);
            if (!groupBy.isEmpty()) {
                select.setGroupByClause(groupBy, false);
            }
            return select;
        }
        String nameColumn = pivot.getPivotColumn().getColumnName();
        String valueColumn = pivot.getValueColumn().getColumnName();
        taken.addAll(listed);
        cdata.sql.SqlQueryStatement result = null;
        for (String col : listed) {
            cdata.sql.SqlCollection<cdata.sql.SqlColumn> columns = new cdata.sql.SqlCollection<cdata.sql.SqlColumn>();
            for (String name : names) {
                if (!taken.contains(name)) {
                    columns.add(new cdata.sql.SqlGeneralColumn(name));
                }
            }
            columns.add(new cdata.sql.SqlConstantColumn(nameColumn,
                    new cdata.sql.SqlValueExpression(new cdata.sql.SqlValue(cdata.sql.SqlValueType.STRING, col))));
            columns.add(new cdata.sql.SqlGeneralColumn(col, valueColumn));
            cdata.sql.SqlSelectStatement part = new cdata.sql.SqlSelectStatement(settings.getDialect());
            part.setColumns(columns);
            part.setTable(from);
            part.setCriteria(new cdata.sql.SqlCriteria(new cdata.sql.SqlGeneralColumn(col), cdata.sql.ComparisonType.IS_NOT,
                    cdata.sql.SqlValueExpression.getNullValueInstance()));
            result = result == null ? part : new cdata.sql.SqlSelectUnionStatement(result,
                    cdata.sql.SqlSelectUnionStatement.UnionType.UNION_ALL, part, settings.getDialect());
        }
        return result;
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
    public QueryPushdownPlanner getQueryPlanner() {
        return queryPlanner;
    }

    /**
     * The same planner, under the name the column checks use.
     */
    public QueryPushdownPlanner getPlanner() {
        return getQueryPlanner();
    }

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
