package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.IDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SchemaInfo;
import cdata.sql.SortOrder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.TableInfo;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.ResultInfo;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * The engine's metadata evaluator: it can answer the driver's system tables itself, so a query
 * that reads only system tables is Complete, one that mixes them with the source's tables is
 * Partial, and any other query is None.
 */
public class QueryEvaluator {
    private final IDataConnection connection;

    public QueryEvaluator(IDataConnection connection) {
        this.connection = connection;
    }

    /**
     * Every table the statement reads counts, in joins, derived tables and sub-queries alike;
     * names of the statement's common table expressions and table-valued functions do not. For
     * a Partial result the source's tables are listed as the unsupported elements.
     */
    public IQueryEvaluationResult evaluate(IDataStatement statement) throws Exception {
        TableFinder finder = new TableFinder();
        SqlStatement sql = statement.getQuery().getQuery().getStatement();
        if (sql != null) {
            sql.accept(finder);
        }
        boolean system = false;
        List<Object> others = new ArrayList<>();
        for (SqlTable table : finder.tables) {
            if (finder.cteNames.contains(table.getName().toLowerCase())) {
                continue;
            }
            if (SystemCatalog.isSystemTable(table.getCatalog(), table.getSchema(), table.getName())) {
                system = true;
            } else {
                others.add(table);
            }
        }
        if (system && others.isEmpty() && statement.getQuery().getQuery().getSelect() != null) {
            // A select item executeQuery cannot give (an aggregate, a formula) is left to the engine
            for (SqlColumn column : statement.getQuery().getQuery().getSelect().getColumns()) {
                if (!(column instanceof SqlWildcardColumn) && !(column instanceof SqlGeneralColumn && column.getValueExpr() == null)) {
                    others.add(column);
                }
            }
        }
        ResultInfo info = !system ? ResultInfo.None : others.isEmpty() ? ResultInfo.Complete : ResultInfo.Partial;
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(info);
        if (info == ResultInfo.Partial) {
            result.setUnsupportedElements(others);
        }
        return result;
    }

    /**
     * Collects the named source tables and the common table expression names of a statement.
     */
    private static class TableFinder extends QueryVisitorBase {
        private final List<SqlTable> tables = new ArrayList<>();
        private final HashSet<String> cteNames = new HashSet<>();

        @Override
        public void visit(SqlTable table) {
            if (table.isSourceTable() && !table.isFunctionValueTable() && table.getName() != null) {
                this.tables.add(table);
            }
        }

        @Override
        public void visit(SqlCommonTableExpression cte) {
            this.cteNames.add(cte.getName().toLowerCase());
        }
    }

    // ---- Answering the system tables: executeQuery ----

    private static final String[] CATALOG_COLUMNS = {"CatalogName"};
    private static final String[] TABLE_COLUMNS = {"CatalogName", "SchemaName", "TableName", "TableType"};

    /**
     * Answers a query on one of the system tables sys_catalogs, sys_schemas, sys_tables,
     * sys_tablecolumns and sys_auth_schemes from the metadata of the connection's data access (the
     * last three through their SystemTable, which reads the criteria it can pass on). The WHERE clause is
     * evaluated on each row, with the parameters' values; the select list may name columns or *;
     * ORDER BY on columns and LIMIT are applied. Another system table, or a connection without a
     * data access, gives null: the query is not answered here and goes on to the source.
     */
    public IResultSet executeQuery(QueryDefinition definition, QueryParameterCollection parameters, int style)
            throws Exception {
        SqlQueryStatement select = definition.getQuery().getQuery().getSelect();
        SqlTable table = select == null ? null : select.getTable();
        IDataAccess access = this.connection instanceof PropertySource
                ? ((PropertySource) this.connection).getDefaultDataAccess() : null;
        if (table == null || access == null) {
            return null;
        }
        String[] names;
        ColumnInfo[] metadata = null;
        List<List<Object>> rows = new ArrayList<>();
        switch (table.getName().toLowerCase()) {
            case "sys_catalogs":
                names = CATALOG_COLUMNS;
                for (CatalogInfo c : access.getCatalogs()) {
                    rows.add(Arrays.asList(c.getCatalogName()));
                }
                break;
            case "sys_tables":
                names = TABLE_COLUMNS;
                for (TableInfo t : access.getTables(null, null, null, null)) {
                    rows.add(Arrays.asList(t.getCatalogName(), t.getSchemaName(), t.getTableName(), t.getTableType()));
                }
                break;
            case "sys_schemas":
            case "sys_tablecolumns":
            case "sys_auth_schemes":
                SystemTable systemTable = table.getName().equalsIgnoreCase("sys_schemas") ? new SysSchemasTable()
                        : table.getName().equalsIgnoreCase("sys_tablecolumns") ? new SysTableColumns() : new SysAuthSchemesTable();
                systemTable.initialize();
                ProviderDataAccess view = providerView(access);
                metadata = systemTable.getColumns(view);
                names = new String[metadata.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = metadata[i].getColumnName();
                }
                QueryContext context = this.connection instanceof ConnectionSettings
                        ? new QueryContext((ConnectionSettings) this.connection, definition) : null;
                for (ResultRow row : systemTable.getRows(view, context, select, parameters)) {
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        // An input column the table leaves empty holds the value the criteria gave it.
                        String value = row.getValue(i) != null || metadata[i].getIsReadonly() ? row.getValue(i)
                                : systemTable.getCriteriaValue(select, names[i], parameters);
                        values.add(typed(value, metadata[i].getDataType()));
                    }
                    rows.add(values);
                }
                break;
            default:
                return null;
        }
        Vector<List<Object>> kept = new Vector<>();
        for (List<Object> row : rows) {
            if (select.getCriteria() == null || matches(select.getCriteria(), names, row, parameters)) {
                kept.add(row);
            }
        }
        sort(kept, select, names);
        int[] picked = project(select, names);
        ColumnInfo[] columns = new ColumnInfo[picked.length];
        Vector<List<Object>> result = new Vector<>();
        for (int i = 0; i < picked.length; i++) {
            int type = metadata != null ? metadata[picked[i]].getDataType() : picked[i] < 4 ? Types.VARCHAR : Types.INTEGER;
            columns[i] = new ColumnInfo(names[picked[i]], type, 0);
        }
        int limit = select.getLimit();
        for (List<Object> row : kept) {
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            List<Object> values = new ArrayList<>();
            for (int index : picked) {
                values.add(row.get(index));
            }
            result.add(values);
        }
        return ResultSetFactory.create(columns, result, style);
    }

    /**
     * A system table's text value as its column's type: integers and Booleans are compared and
     * given as such.
     */
    private static Object typed(String value, int type) {
        if (value == null) {
            return null;
        }
        if (type == Types.INTEGER) {
            return Integer.valueOf(value);
        }
        return type == Types.BOOLEAN ? (Object) Boolean.valueOf(value) : value;
    }

    /**
     * The access as the system tables take it: a provider-level access with the connection; an
     * access that is not one is seen through a view whose getConnection gives this connection.
     */
    private ProviderDataAccess providerView(IDataAccess access) {
        if (access instanceof ProviderDataAccess) {
            return (ProviderDataAccess) access;
        }
        IDataConnection connection = this.connection;
        return (ProviderDataAccess) Proxy.newProxyInstance(DriverDataAccess.class.getClassLoader(),
                new Class<?>[] {DriverDataAccess.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getConnection") && method.getParameterCount() == 0) {
                        return connection;
                    }
                    try {
                        return method.invoke(access, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /**
     * The positions of the selected columns; * gives them all.
     */
    private static int[] project(SqlQueryStatement select, String[] names) throws Exception {
        List<Integer> picked = new ArrayList<>();
        for (SqlColumn column : select.getColumns()) {
            if (column instanceof SqlWildcardColumn) {
                for (int i = 0; i < names.length; i++) {
                    picked.add(i);
                }
            } else {
                picked.add(indexOf(column, names));
            }
        }
        int[] result = new int[picked.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = picked.get(i);
        }
        return result;
    }

    private static int indexOf(SqlExpression expression, String[] names) throws Exception {
        if (expression instanceof SqlGeneralColumn && ((SqlGeneralColumn) expression).getValueExpr() == null) {
            String name = ((SqlColumn) expression).getColumnName();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        throw ErrorFactory.create(new ErrorRecord("The system table has no column "
                + (expression instanceof SqlColumn ? ((SqlColumn) expression).getColumnName() : expression) + "."));
    }

    /**
     * Orders the rows by the ORDER BY columns: integers as numbers, other values as text ignoring
     * case, nulls first.
     */
    private static void sort(List<List<Object>> rows, SqlQueryStatement select, String[] names) throws Exception {
        SqlCollection<SqlOrderSpec> orderBy = select.getOrderBy();
        if (orderBy == null || orderBy.size() == 0) {
            return;
        }
        Comparator<List<Object>> order = null;
        for (SqlOrderSpec spec : orderBy) {
            int index = indexOf(spec.getExpr(), names);
            Comparator<List<Object>> one = Comparator.comparing(row -> row.get(index),
                    Comparator.nullsFirst(QueryEvaluator::compareValues));
            if (spec.getOrder() == SortOrder.Desc) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        rows.sort(order);
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Integer && b instanceof Integer) {
            return ((Integer) a).compareTo((Integer) b);
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a), String.valueOf(b));
    }

    /**
     * The criteria with each column replaced by the row's value and each parameter by its value;
     * a row is kept when they evaluate to true.
     */
    private static boolean matches(SqlConditionNode criteria, String[] names, List<Object> row,
                                   QueryParameterCollection parameters) throws Exception {
        SqlConditionNode bound = new RowBinder(names, row, parameters).bind((SqlConditionNode) criteria.clone());
        SqlValue value = bound.evaluate();
        if (value == null) {
            throw ErrorFactory.create(new ErrorRecord("The condition " + criteria + " cannot be evaluated on a system table."));
        }
        return !value.isNull() && value.getValueAsBool(false);
    }

    /**
     * Puts literals in place of the columns and parameters of a condition.
     */
    private static class RowBinder extends SqlModifier {
        private final String[] names;
        private final List<Object> row;
        private final QueryParameterCollection parameters;

        RowBinder(String[] names, List<Object> row, QueryParameterCollection parameters) {
            this.names = names;
            this.row = row;
            this.parameters = parameters;
        }

        SqlConditionNode bind(SqlConditionNode condition) throws Exception {
            return this.modifyCondition(condition);
        }

        @Override
        protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
            if (expression instanceof SqlColumn && !(expression instanceof SqlWildcardColumn)) {
                return literal(this.row.get(indexOf(expression, this.names)));
            }
            if (expression instanceof SqlValueExpression && ((SqlValueExpression) expression).isParameter()) {
                return literal(this.parameterValue((SqlValueExpression) expression));
            }
            return super.modifyExpression(expression);
        }

        /**
         * The value given for the marker in the parameters, matched by name without its prefix;
         * else the value the marker carries.
         */
        private Object parameterValue(SqlValueExpression marker) {
            String name = marker.getParameterName();
            if (this.parameters != null && name != null) {
                for (QueryParameter parameter : this.parameters) {
                    if (strip(name).equalsIgnoreCase(strip(parameter.getName()))) {
                        return parameter.getOriginalValue();
                    }
                }
            }
            return marker.getParameterValue();
        }

        private static String strip(String name) {
            return name == null ? "" : name.startsWith("@") || name.startsWith(":") ? name.substring(1) : name;
        }

        private static SqlValueExpression literal(Object value) {
            if (value == null) {
                return SqlValueExpression.getNullValueInstance();
            }
            SqlValueType type = value instanceof Number ? SqlValueType.NUMBER
                    : value instanceof Boolean ? SqlValueType.BOOLEAN : SqlValueType.STRING;
            return new SqlValueExpression(type, String.valueOf(value));
        }
    }
}
