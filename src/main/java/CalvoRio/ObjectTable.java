/*
 * Builds the select, delete and insert statements for the metadata object cache and turns the rows
 * read back into CatalogInfo, SchemaInfo, TableInfo and SpInfo arrays. Each object kind has its
 * own column list, and that list drives all three of its statements and its reader. Select and
 * delete share keys() for their WHERE terms and parameters. Insert prepends Index to the kind's
 * list. Each reader maps result columns by position, in the order of the kind's list.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache table sys_metadata_objects: catalogs, schemas, tables, procedures and functions, one
 * row each, told apart by ObjectType. The inserts bind @p0, @p1, ... to their columns in the order
 * of the set methods of MetadataCache; rows are read back in the order of Index.
 */
class ObjectTable extends CacheTable {
    /**
     * These lists fix the select order, and so the positions each read method uses. CreateTime is
     * last in every list and is selected but never read back, so a new column read by position
     * must go before it.
     */
    private static final String[] CATALOG_COLUMNS = {"CatalogName", "ExtraInfo", "CreateTime"};
    private static final String[] SCHEMA_COLUMNS = {"CatalogName", "SchemaName", "ExtraInfo", "CreateTime"};
    private static final String[] TABLE_COLUMNS = {"CatalogName", "SchemaName", "ObjectName", "TableType", "Properties", "Description", "IsHidden", "ExtraInfo", "CreateTime"};
    private static final String[] PROCEDURE_COLUMNS = {"CatalogName", "SchemaName", "ObjectName", "ProcedureType", "IsHidden", "Description", "ExtraInfo", "CreateTime"};
    private static final String[] FUNCTION_COLUMNS = {"CatalogName", "SchemaName", "ObjectName", "ProcedureType", "Description", "ExtraInfo", "CreateTime"};
    private static final String[] ORDER = {"Index"};

    public ObjectTable(SqlTable table) {
        // 14 is the count of columns added below; a new column must change both.
        this.initialize(table, 14);
        this.columns.add(this.createColumn("Index", "INTEGER", null));
        this.columns.add(this.createColumn("ObjectType", "VARCHAR", "50"));
        this.columns.add(this.createColumn("CatalogName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("SchemaName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ObjectName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("TableType", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ProcedureType", "VARCHAR", "512"));
        this.columns.add(this.createColumn("Properties", "TEXT", "5000"));
        this.columns.add(this.createColumn("Description", "TEXT", "5000"));
        this.columns.add(this.createColumn("IsHidden", "BIT", null));
        this.columns.add(this.createColumn("ExtraInfo", "TEXT", "10000"));
        this.columns.add(this.createColumn("CreateTime", "TIMESTAMP", null));
        // Version and Edition are in no kind's column list, so none of these selects or inserts
        // touch them.
        this.columns.add(this.createColumn("Version", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Edition", "VARCHAR", "50"));
    }

    public QueryExecutor selectCatalogs() {
        // Catalogs are keyed by kind alone: no catalog, schema, name or types are passed.
        return select(CATALOG_COLUMNS, "CATALOG", null, null, null, null);
    }

    public QueryExecutor selectSchemas(String catalog) {
        return select(SCHEMA_COLUMNS, "SCHEMA", catalog, null, null, null);
    }

    public QueryExecutor selectTables(String catalog, String schema, String table, String[] types) {
        // Only tables pass table types; every other kind gives null, so TableType reaches
        // filterAny with a value only here.
        return select(TABLE_COLUMNS, "TABLE", catalog, schema, table, types);
    }

    public QueryExecutor selectProcedures(String catalog, String schema, String procedure) {
        return select(PROCEDURE_COLUMNS, "PROCEDURE", catalog, schema, procedure, null);
    }

    public QueryExecutor selectFunctions(String catalog, String schema, String function) {
        return select(FUNCTION_COLUMNS, "FUNCTION", catalog, schema, function, null);
    }

    public QueryExecutor deleteCatalogs() {
        // Same keys as selectCatalogs, so it targets the rows that selectCatalogs would return.
        return delete("CATALOG", null, null, null, null);
    }

    public QueryExecutor deleteSchemas(String catalog) {
        return delete("SCHEMA", catalog, null, null, null);
    }

    public QueryExecutor deleteTables(String catalog, String schema, String table, String[] types) {
        return delete("TABLE", catalog, schema, table, types);
    }

    public QueryExecutor deleteProcedures(String catalog, String schema, String procedure) {
        return delete("PROCEDURE", catalog, schema, procedure, null);
    }

    public QueryExecutor deleteFunctions(String catalog, String schema, String function) {
        return delete("FUNCTION", catalog, schema, function, null);
    }

    public SqlParser getCatalogParser() {
        // For example, the catalog insert names Index, CatalogName, ExtraInfo and CreateTime,
        // bound at @p0 to @p3.
        return insertParser("CATALOG", CATALOG_COLUMNS);
    }

    public SqlParser getSchemaParser() {
        return insertParser("SCHEMA", SCHEMA_COLUMNS);
    }

    public SqlParser getTableParser() {
        return insertParser("TABLE", TABLE_COLUMNS);
    }

    public SqlParser getProcedureParser() {
        return insertParser("PROCEDURE", PROCEDURE_COLUMNS);
    }

    public SqlParser getFunctionParser() {
        return insertParser("FUNCTION", FUNCTION_COLUMNS);
    }

    public CatalogInfo[] readCatalogs(IResultSet result) throws Exception {
        List<CatalogInfo> infos = new ArrayList<CatalogInfo>();
        // One serializer is reused for every row's ExtraInfo text.
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            // The count passed is the number of columns read, 2, which is one fewer than
            // CATALOG_COLUMNS because CreateTime is left out.
            checkFirstRow(result, infos.size(), 2);
            // Column 1 is ExtraInfo, turned back into an object by the serializer; column 2,
            // CreateTime, is skipped.
            infos.add(new CatalogInfo(getString(result, 0, null), serializer.deserialize(getString(result, 1, null))));
        }
        return infos.toArray(new CatalogInfo[0]);
    }

    public SchemaInfo[] readSchemas(IResultSet result) throws Exception {
        List<SchemaInfo> infos = new ArrayList<SchemaInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            checkFirstRow(result, infos.size(), 3);
            infos.add(new SchemaInfo(getString(result, 0, null), getString(result, 1, null), serializer.deserialize(getString(result, 2, null))));
        }
        return infos.toArray(new SchemaInfo[0]);
    }

    public TableInfo[] readTables(IResultSet result) throws Exception {
        List<TableInfo> infos = new ArrayList<TableInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            // Eight of the nine TABLE_COLUMNS are read; CreateTime at index 8 is not.
            checkFirstRow(result, infos.size(), 8);
            // By position: 3 TableType, 4 Properties, 5 Description, 6 IsHidden (false when
            // unreadable), 7 ExtraInfo. IsHidden comes after Description here, as in
            // TABLE_COLUMNS.
            infos.add(new TableInfo(getString(result, 0, null), getString(result, 1, null), getString(result, 2, null), getString(result, 3, null),
                    getString(result, 4, null), getString(result, 5, null), getBoolean(result, 6, false), serializer.deserialize(getString(result, 7, null))));
        }
        return infos.toArray(new TableInfo[0]);
    }

    public SpInfo[] readProcedures(IResultSet result) throws Exception {
        List<SpInfo> infos = new ArrayList<SpInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            checkFirstRow(result, infos.size(), 7);
            // In PROCEDURE_COLUMNS IsHidden comes before Description, so index 4 is the flag and 5
            // the description, the reverse of tables.
            infos.add(new SpInfo(getString(result, 0, null), getString(result, 1, null), getString(result, 2, null), null, getString(result, 3, null),
                    getBoolean(result, 4, false), getString(result, 5, null), serializer.deserialize(getString(result, 6, null))));
        }
        return infos.toArray(new SpInfo[0]);
    }

    public SpInfo[] readFunctions(IResultSet result) throws Exception {
        List<SpInfo> infos = new ArrayList<SpInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            checkFirstRow(result, infos.size(), 6);
            // Functions have no IsHidden column, so false is passed and indexes 4 and 5 are
            // Description and ExtraInfo.
            infos.add(new SpInfo(getString(result, 0, null), getString(result, 1, null), getString(result, 2, null), null, getString(result, 3, null),
                    false, getString(result, 4, null), serializer.deserialize(getString(result, 5, null))));
        }
        return infos.toArray(new SpInfo[0]);
    }

    private QueryExecutor select(String[] columnNames, String kind, String catalog, String schema, String name, String[] types) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        // keys() fills the conditions list in place and returns the parameters bound to it, so the
        // two must be used together.
        QueryParameterCollection parameters = keys(conditions, kind, catalog, schema, name, types);
        return select(columnNames, conditions, parameters, ORDER);
    }

    private QueryExecutor delete(String kind, String catalog, String schema, String name, String[] types) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        QueryParameterCollection parameters = keys(conditions, kind, catalog, schema, name, types);
        return delete(conditions, parameters);
    }

    private QueryParameterCollection keys(List<SqlConditionNode> conditions, String kind, String catalog, String schema, String name, String[] types) {
        QueryParameterCollection parameters = new QueryParameterCollection();
        // ObjectType comes first, so every statement is restricted to a single kind; the false
        // argument is the same for each key.
        filter(conditions, parameters, "ObjectType", kind, false);
        filter(conditions, parameters, "CatalogName", catalog, false);
        filter(conditions, parameters, "SchemaName", schema, false);
        filter(conditions, parameters, "ObjectName", name, false);
        // Table types go through filterAny, since a caller may pass several of them.
        filterAny(conditions, parameters, "TableType", types);
        return parameters;
    }

    /**
     * The insert of one row of the kind: Index at @p0 and the columns at @p1 on.
     */
    private SqlParser insertParser(String kind, String[] columnNames) {
        // One extra slot for Index: a table insert has 10 names, Index at @p0 and CreateTime at
        // @p9.
        String[] names = new String[columnNames.length + 1];
        names[0] = "Index";
        System.arraycopy(columnNames, 0, names, 1, columnNames.length);
        // ObjectType is set from kind outside the numbered list, so it needs no parameter of its
        // own.
        return insertParser(names, "ObjectType", kind);
    }
}
