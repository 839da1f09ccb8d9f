/*
 * Defines the 15 columns of the cache table, then builds the queries that select, delete and
 * insert index rows for one catalog, schema and table, and turns selected rows into IndexInfo
 * objects. The select returns the columns of COLUMNS, so readIndexes reads them by position, from
 * Ordinal at 0 to CreateTime at 11.
 */
package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache table sys_metadata_indexes: the index columns of each table, read back in the order of
 * Index. The insert binds @p0 to @p12 to Index and the columns in the order of COLUMNS.
 */
class IndexTable extends CacheTable {
    /**
     * These are the twelve columns the select returns and the insert binds after Index; Index,
     * Version and Edition are not among them.
     */
    private static final String[] COLUMNS = {"Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "IndexName", "SortOrder", "IsUnique",
            "IsPrimary", "Type", "ExtraInfo", "CreateTime"};
    private static final String[] ORDER = {"Index"};

    public IndexTable(SqlTable table) {
        // Fifteen is the number of columns added below.
        this.initialize(table, 15);
        // Index comes first, and ORDER sorts the selected rows by it.
        this.columns.add(this.createColumn("Index", "INTEGER", null));
        this.columns.add(this.createColumn("Ordinal", "INTEGER", null));
        this.columns.add(this.createColumn("CatalogName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("SchemaName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("TableName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("ColumnName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("IndexName", "VARCHAR", "512"));
        this.columns.add(this.createColumn("SortOrder", "VARCHAR", "50"));
        this.columns.add(this.createColumn("IsUnique", "BIT", null));
        this.columns.add(this.createColumn("IsPrimary", "BIT", null));
        this.columns.add(this.createColumn("Type", "INTEGER", null));
        this.columns.add(this.createColumn("ExtraInfo", "TEXT", "10000"));
        this.columns.add(this.createColumn("CreateTime", "TIMESTAMP", null));
        this.columns.add(this.createColumn("Version", "VARCHAR", "50"));
        this.columns.add(this.createColumn("Edition", "VARCHAR", "50"));
    }

    public QueryExecutor selectIndexes(String catalog, String schema, String table) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        // The empty conditions list goes to both tableKeys and the select.
        return select(COLUMNS, conditions, tableKeys(conditions, catalog, schema, table), ORDER);
    }

    public QueryExecutor deleteIndexes(String catalog, String schema, String table) {
        List<SqlConditionNode> conditions = new ArrayList<SqlConditionNode>();
        return delete(conditions, tableKeys(conditions, catalog, schema, table));
    }

    public SqlParser getIndexParser() {
        // Thirteen names, Index first and then the twelve of COLUMNS, which match parameters @p0
        // to @p12 in order.
        String[] names = new String[COLUMNS.length + 1];
        names[0] = "Index";
        System.arraycopy(COLUMNS, 0, names, 1, COLUMNS.length);
        return insertParser(names, null, null);
    }

    public IndexInfo[] readIndexes(IResultSet result) throws Exception {
        List<IndexInfo> infos = new ArrayList<IndexInfo>();
        InfoSerializer serializer = new InfoSerializer();
        while (result.next()) {
            checkFirstRow(result, infos.size(), 11);
            // The arguments follow IndexInfo's order, not the select's: catalog, schema, table,
            // IndexName (5), ColumnName (4), IsUnique, IsPrimary, Type, SortOrder (6), Ordinal (0)
            // and the deserialized ExtraInfo (10); CreateTime (11) is not read.
            infos.add(new IndexInfo(getString(result, 1, null), getString(result, 2, null), getString(result, 3, null), getString(result, 5, null),
                    getString(result, 4, null), getBoolean(result, 7, false), getBoolean(result, 8, false), getInt(result, 9, 0),
                    getString(result, 6, null), getInt(result, 0, 0), serializer.deserialize(getString(result, 10, null))));
        }
        // With no rows the result is an empty array.
        return infos.toArray(new IndexInfo[0]);
    }
}
