/*
 * Cache table that stores stored-procedure parameter metadata in sys_metadata_spparams. The
 * constructor defines twenty columns and builds template select, delete and insert statements. The
 * query builders copy the table, columns and order from those templates and add catalog, schema
 * and procedure filters. readParameters turns the selected rows back into SpParameterInfo objects,
 * reading each column by its position in the select list.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class SpParamTable extends CacheTable {
    public static final String TABLE_NAME = "sys_metadata_spparams";
    public static final String INDEX = "Index";
    public static final String ORDINAL = "Ordinal";
    public static final String ID = "Id";
    public static final String CATALOG_NAME = "CatalogName";
    public static final String SCHEMA_NAME = "SchemaName";
    public static final String PROCEDURE_NAME = "ProcedureName";
    public static final String PARAMETER_NAME = "ParameterName";
    public static final String PARAM_TYPE = "ParamType";
    public static final String DATA_TYPE = "DataType";
    public static final String COLUMN_SIZE = "ColumnSize";
    public static final String PRECISION = "Precision";
    public static final String SCALE = "Scale";
    public static final String IS_NULLABLE = "IsNullable";
    public static final String IS_REQUIRED = "IsRequired";
    public static final String DATA_TYPE_NAME = "DataTypeName";
    public static final String DESCRIPTION = "Description";
    public static final String EXTRA_INFO = "ExtraInfo";
    public static final String CREATE_TIME = "CreateTime";
    public static final String VERSION = "Version";
    public static final String EDITION = "Edition";
    /**
     * Templates built once in the constructor. createProcedureQuery and createDeleteQuery copy
     * parts of them into new statements and do not change them.
     */
    private SqlSelectStatement selectStatement;
    private SqlDeleteStatement deleteStatement;
    private SqlInsertStatement insertStatement;

    public SpParamTable(final SqlTable table) {
        // 20 equals the number of columns added below.
        this.initialize(table, 20);
        this.columns.add(this.createColumn("Index", "INTEGER", null));
        this.columns.add(this.createColumn("Ordinal", "INTEGER", null));
        this.columns.add(this.createColumn("Id", "VARCHAR", "2000"));
        this.columns.add(this.createColumn("CatalogName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("SchemaName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ProcedureName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ParameterName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ParamType", "INTEGER", null));
        this.columns.add(this.createColumn("DataType", "INTEGER", null));
        this.columns.add(this.createColumn("ColumnSize", "INTEGER", null));
        this.columns.add(this.createColumn("Precision", "INTEGER", null));
        this.columns.add(this.createColumn("Scale", "INTEGER", null));
        this.columns.add(this.createColumn("IsNullable", "BIT", null));
        this.columns.add(this.createColumn("IsRequired", "BIT", null));
        this.columns.add(this.createColumn("DataTypeName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("Description", "TEXT", "5000"));
        this.columns.add(this.createColumn("ExtraInfo", "TEXT", "10000"));
        this.columns.add(this.createColumn("CreateTime", "TIMESTAMP", null));
        this.columns.add(this.createColumn("Version", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Edition", "VARCHAR", "50"));
        // The select list leaves out Index, Version and Edition, so result positions run from
        // Ordinal at 0 to CreateTime at 16. readParameters depends on this order.
        final String[] seqColumns = {"Ordinal", "Id", "CatalogName", "SchemaName", "ProcedureName", "ParameterName", "ParamType", "DataType",
                "ColumnSize", "Precision", "Scale", "IsNullable", "IsRequired", "DataTypeName", "Description", "ExtraInfo", "CreateTime"};
        // Rows come back ordered by Index.
        final String[] orderByColumns = {"Index"};
        this.selectStatement = this.createSelect(seqColumns, null, null, orderByColumns);
        // Template delete. Its criteria become the first condition of every delete built by
        // createDeleteQuery.
        this.deleteStatement = this.createDelete((String[]) null, (Object[]) null);
        final String[] insertColumns = {"Index", "Ordinal", "Id", "CatalogName", "SchemaName", "ProcedureName", "ParameterName",
                "ParamType", "DataType", "ColumnSize", "Precision", "Scale", "IsNullable", "IsRequired", "DataTypeName",
                "Description", "ExtraInfo", "CreateTime", "Version", "Edition"};
        // The first 18 columns bind to @p0 through @p17 in order, from Index at @p0 to CreateTime
        // at @p17. Version and Edition take the class's fixed values, so a caller binds exactly 18
        // values.
        this.insertStatement = this.createInsert(insertColumns,
                new Object[]{new SqlValueExpression("@p0"), new SqlValueExpression("@p1"), new SqlValueExpression("@p2"),
                        new SqlValueExpression("@p3"), new SqlValueExpression("@p4"), new SqlValueExpression("@p5"),
                        new SqlValueExpression("@p6"), new SqlValueExpression("@p7"), new SqlValueExpression("@p8"),
                        new SqlValueExpression("@p9"), new SqlValueExpression("@p10"), new SqlValueExpression("@p11"),
                        new SqlValueExpression("@p12"), new SqlValueExpression("@p13"), new SqlValueExpression("@p14"),
                        new SqlValueExpression("@p15"), new SqlValueExpression("@p16"), new SqlValueExpression("@p17"),
                        SpParamTable.VERSION_VALUE, SpParamTable.EDITION_VALUE});
    }

    public QueryExecutor createProcedureQuery(final String catalogName, final String schemaName, final String procName) {
        final SqlSelectStatement select = new SqlSelectStatement(null);
        select.setTable(this.selectStatement.getTable());
        select.setColumns(this.selectStatement.getColumns());
        final QueryParameterCollection parameters = new QueryParameterCollection();
        final List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        if (catalogName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("CatalogName"), ComparisonType.EQUAL, new SqlValueExpression("@CatalogName")));
            parameters.add(new QueryParameter("CatalogName", catalogName));
        }
        if (schemaName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("SchemaName"), ComparisonType.EQUAL, new SqlValueExpression("@SchemaName")));
            parameters.add(new QueryParameter("SchemaName", schemaName));
        }
        if (procName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("ProcedureName"), ComparisonType.EQUAL, new SqlValueExpression("@ProcedureName")));
            parameters.add(new QueryParameter("ProcedureName", procName));
        }
        if (conditions.size() > 0) {
            // The filters are combined with AND.
            select.setCriteria(SqlUtilities.joinConditions(conditions, SqlLogicalOperator.And));
        }
        select.setOrderBy(this.selectStatement.getOrderBy());
        final SqlParser parser = new SqlParser(select);
        return new QueryExecutor(parser, this.bindParameters(select, parameters));
    }

    /**
     * Unlike the select, the names are embedded as string literals and the parameter collection is
     * empty. The template's criteria always come first and are ANDed with any filters; with all
     * three arguments null, only the template criteria remain.
     */
    public QueryExecutor createDeleteQuery(final String catalogName, final String schemaName, final String procName) {
        final SqlDeleteStatement del = new SqlDeleteStatement(null);
        del.setTable(this.deleteStatement.getTable());
        final List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        conditions.add(this.deleteStatement.getCriteria());
        if (catalogName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("CatalogName"), ComparisonType.EQUAL, new SqlValueExpression(SqlValueType.STRING, catalogName)));
        }
        if (schemaName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("SchemaName"), ComparisonType.EQUAL, new SqlValueExpression(SqlValueType.STRING, schemaName)));
        }
        if (procName != null) {
            conditions.add(new SqlCriteria(new SqlGeneralColumn("ProcedureName"), ComparisonType.EQUAL, new SqlValueExpression(SqlValueType.STRING, procName)));
        }
        del.setCriteria(SqlUtilities.joinConditions(conditions, SqlLogicalOperator.And));
        final SqlParser parser = new SqlParser(del);
        return new QueryExecutor(parser, new QueryParameterCollection());
    }

    public SqlParser createInsertParser() {
        return new SqlParser(this.insertStatement);
    }

    /**
     * Reads every row into a parameter list. Only the first row's CreateTime is passed to
     * checkCreateTime, and that happens before any other value is read, so an empty result never
     * reaches it. The last argument of each getter is the value used in place of the column value,
     * for example Types.VARCHAR for DataType and 255 for ColumnSize and Precision.
     */
    public SpParameterInfo[] readParameters(final IResultSet result) throws Exception {
        final SpParamList parameters = new SpParamList();
        final InfoSerializer infoSerializer = new InfoSerializer();
        boolean firstTime = true;
        while (result.next()) {
            if (firstTime) {
                // column 16 is CreateTime, read as TIMESTAMP (93)
                this.checkCreateTime(result.getValue(16, Types.TIMESTAMP));
                firstTime = false;
            }
            final int ordinal = this.getInt(result, 0, 0);
            final String id = this.getString(result, 1, null);
            final String catalogName = this.getString(result, 2, null);
            final String schemaName = this.getString(result, 3, null);
            final String procedureName = this.getString(result, 4, null);
            final String parameterName = this.getString(result, 5, null);
            final int paramType = this.getInt(result, 6, 0);
            final int dataType = this.getInt(result, 7, Types.VARCHAR);
            final int columnSize = this.getInt(result, 8, 255);
            final int precision = this.getInt(result, 9, 255);
            final int scale = this.getInt(result, 10, 0);
            final boolean isNullable = this.getBoolean(result, 11, true);
            final boolean isRequired = this.getBoolean(result, 12, false);
            final String dataTypeName = this.getString(result, 13, null);
            final String description = this.getString(result, 14, null);
            // ExtraInfo is stored as serialized text, and InfoSerializer.deserialize turns it back
            // into the form that SpParameterInfo takes.
            final String extraInfo = this.getString(result, 15, null);
            final SpParameterInfo info = new SpParameterInfo(ordinal, id, catalogName, schemaName, procedureName, parameterName,
                    paramType, dataType, columnSize, precision, scale, isNullable, isRequired, dataTypeName, description,
                    infoSerializer.deserialize(extraInfo));
            parameters.add(info);
        }
        return parameters.toArray();
    }
}
