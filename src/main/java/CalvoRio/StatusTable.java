package CalvoRio;

import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache table sys_metadata_status: per scope (Target, with its catalog, schema and table names)
 * and listed object, whether the stored list is complete ("F") or known to be empty ("E"). A row is
 * keyed by all its names, a null name matching only null.
 */
class StatusTable extends CacheTable {
    private static final String[] INSERT_COLUMNS = {"Target", "Object", "CatalogName", "SchemaName", "TableName", "Status", "CreateTime", "Version", "Edition"};

    public StatusTable(SqlTable table) {
        this.initialize(table, 9);
        this.columns.add(this.createColumn("Target", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Object", "VARCHAR", "512"));
        this.columns.add(this.createColumn("CatalogName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("SchemaName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("TableName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("Status", "VARCHAR", "10"));
        this.columns.add(this.createColumn("CreateTime", "TIMESTAMP", null));
        this.columns.add(this.createColumn("Version", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Edition", "VARCHAR", "50"));
    }

    /**
     * The Status of the object in the scope, in column 0; no row when none is stored.
     */
    public QueryExecutor selectStatus(String catalog, String schema, String table, String target, String object) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        QueryParameterCollection parameters = keys(conditions, catalog, schema, table, target);
        filter(conditions, parameters, "Object", object, true);
        return select(new String[]{"Status"}, conditions, parameters, null);
    }

    /**
     * Records the status of the object in the scope (one new row).
     */
    public QueryExecutor updateStatus(String catalog, String schema, String table, String target, String object, String status) {
        SqlValueExpression[] values = new SqlValueExpression[INSERT_COLUMNS.length];
        QueryParameterCollection parameters = new QueryParameterCollection();
        Object[] given = {target, object, catalog, schema, table, status, CalendarFactory.getUtcCalendar()};
        for (int i = 0; i < given.length; i++) {
            values[i] = new SqlValueExpression("@" + INSERT_COLUMNS[i]);
            parameters.add(new QueryParameter(INSERT_COLUMNS[i], given[i]));
        }
        values[7] = VERSION_VALUE;
        values[8] = EDITION_VALUE;
        SqlInsertStatement insert = createInsert(INSERT_COLUMNS, values);
        return new QueryExecutor(new SqlParser(insert), bindParameters(insert, parameters));
    }

    /**
     * Deletes the status rows of these objects in the scope.
     */
    public QueryExecutor selectStatusByObjects(String catalog, String schema, String table, String target, String[] objects) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        QueryParameterCollection parameters = keys(conditions, catalog, schema, table, target);
        filterAny(conditions, parameters, "Object", objects);
        return delete(conditions, parameters);
    }

    /**
     * Deletes the status rows of the listed objects in the scope.
     */
    public QueryExecutor selectStatusList(String catalog, String schema, String table, String target, List objects) {
        return selectStatusByObjects(catalog, schema, table, target, (String[]) objects.toArray(new String[objects.size()]));
    }

    private QueryParameterCollection keys(List<SqlConditionNode> conditions, String catalog, String schema, String table, String target) {
        QueryParameterCollection parameters = new QueryParameterCollection();
        filter(conditions, parameters, "Target", target, true);
        filter(conditions, parameters, "CatalogName", catalog, true);
        filter(conditions, parameters, "SchemaName", schema, true);
        filter(conditions, parameters, "TableName", table, true);
        return parameters;
    }
}
