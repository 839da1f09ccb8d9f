/*
 * Keeps each table's column metadata in a cache table. Rows are inserted through a parser bound to
 * COLUMNS, selected or deleted by catalog, schema and table, and read back as ColumnInfo objects.
 * COLUMNS sets both the insert binding and the result positions that readColumns reads by index,
 * so the two must change together.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache table sys_metadata_columns: the columns of each table, read back in the order of their
 * ordinals. The insert binds @p0 to @p20 to the columns in the order of COLUMNS.
 */
class ColumnTable extends CacheTable {
    /**
     * Each name's position here is its result index in readColumns: Ordinal is 0, DataType 8,
     * ExtraInfo 19 and CreateTime 20.
     */
    private static final String[] COLUMNS = {"Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "ColumnSize", "Precision", "Scale",
            "DataType", "BinaryDataType", "IsDbGenerated", "IsOwnedByDB", "IsHidden", "IsNullable", "IsReadonly", "IsKey", "IsAutoIncrement",
            "Description", "Reference", "ExtraInfo", "CreateTime"};
    /**
     * Rows come back grouped by catalog, schema and table, and within one table in Ordinal order.
     */
    private static final String[] ORDER = {"CatalogName", "SchemaName", "TableName", "Ordinal"};

    public ColumnTable(SqlTable table) {
        // The 23 is the 21 names of COLUMNS plus Version and Edition, which are added after the
        // loop.
        this.initialize(table, 23);
        for (String name : COLUMNS) {
            this.columns.add(this.createColumn(name, columnType(name), columnSize(name)));
        }
        this.columns.add(this.createColumn("Version", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Edition", "VARCHAR", "50"));
    }

    /**
     * The Is prefix is tested first, so every flag is BIT; after that, names ending in Name are
     * VARCHAR and the rest, such as Ordinal or Scale, are INTEGER.
     */
    private static String columnType(String name) {
        if (name.startsWith("Is")) {
            return "BIT";
        }
        switch (name) {
            case "CreateTime":
                return "TIMESTAMP";
            case "Description":
            case "Reference":
            case "ExtraInfo":
                return "TEXT";
            default:
                return name.endsWith("Name") ? "VARCHAR" : "INTEGER";
        }
    }

    /**
     * Only text types get a size: VARCHAR gets 512, ExtraInfo 10000 and the other TEXT columns
     * 5000; BIT, INTEGER and TIMESTAMP give null.
     */
    private static String columnSize(String name) {
        switch (columnType(name)) {
            case "VARCHAR":
                return "512";
            case "TEXT":
                return name.equals("ExtraInfo") ? "10000" : "5000";
            default:
                return null;
        }
    }

    public QueryExecutor selectColumns(String catalog, String schema, String table) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        return select(COLUMNS, conditions, tableKeys(conditions, catalog, schema, table), ORDER);
    }

    public QueryExecutor deleteColumns(String catalog, String schema, String table) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        return delete(conditions, tableKeys(conditions, catalog, schema, table));
    }

    public SqlParser getColumnParser() {
        // The insert covers only the names of COLUMNS, so Version and Edition are not bound.
        return insertParser(COLUMNS, null, null);
    }

    /**
     * The seven flags are handed to ColumnInfo in the order its constructor stores them:
     * DbGenerated, OwnedByDB, Hidden, Nullable, Readonly, Key, AutoIncrement.
     */
    public ColumnInfo[] readColumns(IResultSet result) throws Exception {
        List<ColumnInfo> infos = new ArrayList<ColumnInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            checkFirstRow(result, infos.size(), 20);
            // ColumnInfo takes DataType and BinaryDataType (8 and 9) before ColumnSize, Precision
            // and Scale (5 to 7), unlike the stored order. IsNullable defaults to true when unset
            // and the other flags to false; CreateTime (20) is not read.
            infos.add(new ColumnInfo(getInt(result, 0, 0), getString(result, 1, null), getString(result, 2, null), getString(result, 3, null),
                    getString(result, 4, null), getInt(result, 8, 0), getInt(result, 9, 0), getInt(result, 5, 0), getInt(result, 6, 0),
                    getInt(result, 7, 0), getBoolean(result, 10, false), getBoolean(result, 11, false), getBoolean(result, 12, false),
                    getBoolean(result, 13, true), getBoolean(result, 14, false), getBoolean(result, 15, false), getBoolean(result, 16, false),
                    getString(result, 17, null), getString(result, 18, null), serializer.deserialize(getString(result, 19, null))));
        }
        return infos.toArray(new ColumnInfo[0]);
    }
}
