package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SortOrder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One table of the metadata cache database: its column definitions, the statements that create,
 * read, write and delete it, and the reading of its rows. Each row carries the Version and Edition
 * of the cache layout; deletes touch only the rows of this layout. A row read older than the
 * expire time is reported as expired.
 */
abstract class CacheTable {
    /** The code of the error for an expired entry (CacheErrorHandler treats it as missing). */
    public static final String EXPIRED = "CACHE_EXPIRED";
    public static final SqlValueExpression VERSION_VALUE = new SqlValueExpression(SqlValueType.STRING, "1");
    public static final SqlValueExpression EDITION_VALUE = new SqlValueExpression(SqlValueType.STRING, "Java");

    protected SqlTable table;
    protected List<SqlColumnDefinition> columns;
    private long expireTime;

    protected void initialize(SqlTable table, int columnCount) {
        this.table = table;
        this.columns = new ArrayList<SqlColumnDefinition>(columnCount);
    }

    protected SqlColumnDefinition createColumn(String name, String dataType, String columnSize) {
        SqlColumnDefinition column = new SqlColumnDefinition();
        column.ColumnName = name;
        column.DataType = dataType;
        column.ColumnSize = columnSize;
        return column;
    }

    public SqlTable getTable() {
        return this.table;
    }

    /**
     * How long, in milliseconds, an entry stays valid; 0 keeps entries for ever.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public QueryExecutor createTableQuery() {
        SqlCreateTableStatement create = new SqlCreateTableStatement(null);
        create.setTable(this.table);
        SqlCollection<SqlColumnDefinition> definitions = new SqlCollection<SqlColumnDefinition>();
        definitions.addAll(this.columns);
        create.setColumnDefinition(definitions);
        return new QueryExecutor(new SqlParser(create), new QueryParameterCollection());
    }

    /**
     * A delete of all this layout's rows.
     */
    public QueryExecutor dropAllQuery() {
        return new QueryExecutor(new SqlParser(createDelete(null, null)), new QueryParameterCollection());
    }

    /**
     * Adds the condition that the column equals a parameter of its name holding the value. A null
     * value adds no condition, or, when nulls are matched, the condition that the column is null.
     */
    protected void filter(List<SqlConditionNode> conditions, QueryParameterCollection parameters, String column, String value, boolean matchNull) {
        if (value != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn(column), ComparisonType.EQUAL, new SqlValueExpression("@" + column)));
            parameters.add(new QueryParameter(column, value));
        } else if (matchNull) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn(column), ComparisonType.IS, SqlValueExpression.getNullValueInstance()));
        }
    }

    /**
     * The conditions on the catalog, schema and table names a null name leaves out, and their
     * parameters.
     */
    protected QueryParameterCollection tableKeys(List<SqlConditionNode> conditions, String catalog, String schema, String table) {
        QueryParameterCollection parameters = new QueryParameterCollection();
        filter(conditions, parameters, "CatalogName", catalog, false);
        filter(conditions, parameters, "SchemaName", schema, false);
        filter(conditions, parameters, "TableName", table, false);
        return parameters;
    }

    /**
     * Adds the condition that the column equals one of the values, each in a parameter; a null
     * list adds none.
     */
    protected void filterAny(List<SqlConditionNode> conditions, QueryParameterCollection parameters, String column, String[] values) {
        if (values == null) {
            return;
        }
        List<SqlConditionNode> alternatives = new ArrayList<SqlConditionNode>();
        for (int i = 0; i < values.length; i++) {
            alternatives.add(new SqlCriteria(new SqlGeneralColumn(column), ComparisonType.EQUAL, new SqlValueExpression("@" + column + i)));
            parameters.add(new QueryParameter(column + i, values[i]));
        }
        conditions.add(SqlUtilities.joinConditions(alternatives, SqlLogicalOperator.Or));
    }

    /**
     * The insert of one row: the columns bound to @p0, @p1, ... in order, then the kind column
     * (when given) set to the kind, and Version and Edition.
     */
    protected SqlParser insertParser(String[] columnNames, String kindColumn, String kind) {
        List<String> names = new ArrayList<String>(Arrays.asList(columnNames));
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < columnNames.length; i++) {
            values.add(new SqlValueExpression("@p" + i));
        }
        if (kindColumn != null) {
            names.add(kindColumn);
            values.add(new SqlValueExpression(SqlValueType.STRING, kind));
        }
        names.add("Version");
        values.add(VERSION_VALUE);
        names.add("Edition");
        values.add(EDITION_VALUE);
        return new SqlParser(createInsert(names.toArray(new String[0]), values.toArray()));
    }

    /**
     * On the first row of a result (row 0), checks the CreateTime at the given column.
     */
    protected void checkFirstRow(IResultSet result, int row, int createTimeColumn) throws Exception {
        if (row == 0) {
            this.checkCreateTime(result.getValue(createTimeColumn, Types.TIMESTAMP));
        }
    }

    /**
     * A select of the columns under the conditions, in the order of orderBy.
     */
    protected QueryExecutor select(String[] columnNames, List<SqlConditionNode> conditions, QueryParameterCollection parameters, String[] orderBy) {
        SqlSelectStatement select = createSelect(columnNames, null, null, orderBy);
        select.setCriteria(SqlUtilities.joinConditions(conditions, SqlLogicalOperator.And));
        return new QueryExecutor(new SqlParser(select), bindParameters(select, parameters));
    }

    /**
     * A delete of this layout's rows under the conditions.
     */
    protected QueryExecutor delete(List<SqlConditionNode> conditions, QueryParameterCollection parameters) {
        SqlDeleteStatement delete = createDelete(null, null);
        conditions.add(0, delete.getCriteria());
        delete.setCriteria(SqlUtilities.joinConditions(conditions, SqlLogicalOperator.And));
        return new QueryExecutor(new SqlParser(delete), bindParameters(delete, parameters));
    }

    /**
     * A select of the columns, filtered on each criteria column equal to its value (a parameter
     * marker or a value expression), in the order of orderBy.
     */
    protected SqlSelectStatement createSelect(String[] columnNames, String[] criteriaColumns, Object[] criteriaValues, String[] orderBy) {
        SqlSelectStatement select = new SqlSelectStatement(null);
        select.setTable(this.table);
        select.setColumns(columnList(columnNames));
        select.setCriteria(criteria(new ArrayList<SqlConditionNode>(), criteriaColumns, criteriaValues));
        if (orderBy != null) {
            SqlCollection<SqlOrderSpec> order = new SqlCollection<SqlOrderSpec>();
            for (String name : orderBy) {
                order.add(new SqlOrderSpec(new SqlGeneralColumn(name), SortOrder.Asc, false, false));
            }
            select.setOrderBy(order);
        }
        return select;
    }

    /**
     * A delete of this layout's rows (its Version and Edition) with the further criteria.
     */
    protected SqlDeleteStatement createDelete(String[] criteriaColumns, Object[] criteriaValues) {
        SqlDeleteStatement delete = new SqlDeleteStatement(null);
        delete.setTable(this.table);
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        conditions.add(new SqlCriteria(new SqlGeneralColumn("Version"), ComparisonType.EQUAL, VERSION_VALUE));
        conditions.add(new SqlCriteria(new SqlGeneralColumn("Edition"), ComparisonType.EQUAL, EDITION_VALUE));
        delete.setCriteria(criteria(conditions, criteriaColumns, criteriaValues));
        return delete;
    }

    protected SqlInsertStatement createInsert(String[] columnNames, Object[] values) {
        SqlInsertStatement insert = new SqlInsertStatement(null);
        insert.setTable(this.table);
        insert.setColumns(columnList(columnNames));
        SqlExpression[] row = new SqlExpression[values.length];
        for (int i = 0; i < values.length; i++) {
            row[i] = expression(values[i]);
        }
        SqlCollection<SqlExpression[]> rows = new SqlCollection<SqlExpression[]>();
        rows.add(row);
        insert.setValues(rows);
        return insert;
    }

    private static SqlCollection<SqlColumn> columnList(String[] names) {
        SqlCollection<SqlColumn> list = new SqlCollection<SqlColumn>();
        for (String name : names) {
            list.add(new SqlGeneralColumn(name));
        }
        return list;
    }

    private static SqlConditionNode criteria(List<SqlConditionNode> conditions, String[] columnNames, Object[] values) {
        for (int i = 0; columnNames != null && i < columnNames.length; i++) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn(columnNames[i]), ComparisonType.EQUAL, expression(values[i])));
        }
        return SqlUtilities.joinConditions(conditions, SqlLogicalOperator.And);
    }

    private static SqlExpression expression(Object value) {
        return value instanceof SqlExpression ? (SqlExpression) value : new SqlValueExpression(SqlValueType.STRING, String.valueOf(value));
    }

    /**
     * Gives each parameter of the statement the type of the column of its name, so the cache
     * database compares it as that type.
     */
    protected QueryParameterCollection bindParameters(SqlStatement statement, QueryParameterCollection parameters) {
        for (QueryParameter parameter : parameters) {
            for (SqlColumnDefinition column : this.columns) {
                if (column.ColumnName.equalsIgnoreCase(parameter.getName())) {
                    parameter.setDataType(typeCode(column.DataType));
                }
            }
        }
        return parameters;
    }

    private static int typeCode(String typeName) {
        switch (typeName) {
            case "INTEGER":
                return Types.INTEGER;
            case "BIT":
                return Types.BIT;
            case "TIMESTAMP":
                return Types.TIMESTAMP;
            default:
                return Types.VARCHAR;
        }
    }

    /**
     * Throws the expired error when an expire time is set and the entry was written longer ago; a
     * time that is not a date cannot be judged and passes.
     */
    protected void checkCreateTime(Object createTime) throws EvaluationException {
        if (this.expireTime <= 0 || createTime == null) {
            return;
        }
        long created;
        if (createTime instanceof Calendar) {
            created = ((Calendar) createTime).getTimeInMillis();
        } else if (createTime instanceof Date) {
            created = ((Date) createTime).getTime();
        } else {
            return;
        }
        if (created + this.expireTime < System.currentTimeMillis()) {
            throw new CacheMissException(EXPIRED, "The cached metadata of table " + this.table.getName() + " has expired.");
        }
    }

    protected int getInt(IResultSet result, int column, int defaultValue) throws Exception {
        Object value = result.getValue(column);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    protected String getString(IResultSet result, int column, String defaultValue) throws Exception {
        Object value = result.getValue(column);
        return value == null ? defaultValue : value.toString();
    }

    protected boolean getBoolean(IResultSet result, int column, boolean defaultValue) throws Exception {
        Object value = result.getValue(column);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value instanceof Boolean ? (Boolean) value : StringUtil2.parseBoolean(value.toString(), defaultValue);
    }
}
