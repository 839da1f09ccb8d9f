/*
 * Resolves a column reference to its metadata by following the table it names. Function-value and
 * pseudo tables give null. Nested queries are searched through their select lists, and nested
 * joins through their expanded sources. Plain tables are looked up in the connection's metadata.
 * Fetched columns are cached per column key, and fetched tables are remembered, so each table's
 * metadata is requested at most once for this instance.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class PlanContext {
  /**
   * A column key missing here for a table already in loadedTables means the column is absent or
   * was ambiguous.
   */
  private final Hashtable<String, ColumnInfo> columnCache = new Hashtable<>();
  /**
   * Holds buildTableKey values of tables whose metadata has already been fetched.
   */
  private final HashSet<String> loadedTables = new HashSet<>();
  private final ConnectionSettings connectionSettings;
  private final QueryLog log;

  public PlanContext(ConnectionSettings connectionModel, QueryLog log) {
    connectionSettings = connectionModel;
    this.log = log;
  }

  private String buildColumnKey(String columnName, SqlTable table) {
    StringBuilder key =
        new StringBuilder(table.getName())
        .append(".")
        .append(columnName);

    String schema = table.getSchema();
    // The catalog is added only when the schema is present too. For example, table Orders, schema
    // Sales, no catalog and column Id give orders.id@sales.
    if (SqlColumnUtils.isNullOrEmpty(schema)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(schema);

    String catalog = table.getCatalog();
    if (SqlColumnUtils.isNullOrEmpty(catalog)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(catalog);
    return key.toString().toLowerCase();
  }

  private String buildColumnInfoKey(ColumnInfo column, String sourceCatalog, String sourceSchema) {
    StringBuilder key =
        new StringBuilder(column.getTableName())
        .append(".")
        .append(column.getColumnName());

    // The source table's schema and catalog decide which parts are added, while the column's own
    // metadata supplies their values. This keeps cached keys in line with the keys buildColumnKey
    // makes for the same table reference.
    if (SqlColumnUtils.isNullOrEmpty(sourceSchema)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(column.getSchemaName());

    if (SqlColumnUtils.isNullOrEmpty(sourceCatalog)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(column.getCatalogName());
    return key.toString().toLowerCase();
  }

  private static String buildTableKey(SqlTable table) {
    // A null part is concatenated as the text null, so a table with no schema or catalog still
    // gets a distinct key.
    return (table.getName() + "@" + table.getSchema() + "@" + table.getCatalog()).toLowerCase();
  }

  public ColumnInfo resolveColumn(ColumnRef ref) throws Exception {
    SqlTable sqlTable = ref.getTable();
    if (sqlTable == null) {
      return null;
    }

    return resolveFromTable(ref.getColumnName(), sqlTable);
  }

  private ColumnInfo resolveFromTable(String columnName, SqlTable table) throws Exception {
    if (table.isFunctionValueTable() || table.isPseudoTable()) {
      return null;
    }
    if (table.isNestedQueryTable()) {
      return resolveFromStatement(columnName, table.getQuery());
    }
    if (table.isNestedJoinTable()) {
      return resolveFromTables(columnName, SelectBinder.expandTableSources(table));
    }
    return resolveFromMetadata(columnName, table);
  }

  private ColumnInfo resolveFromStatement(String columnName, SqlQueryStatement query) throws Exception {
    if (query == null) {
      return null;
    }

    boolean hasWildcard = false;
    // The first select item whose output name matches decides the result; a wildcard is used only
    // when no item matches.
    for (SqlColumn column : query.getColumns()) {
      if (column instanceof SqlWildcardColumn) {
        hasWildcard = true;
        continue;
      }

      String outputName = column.hasAlias() ? column.getAlias() : column.getColumnName();
      if (!SqlColumnUtils.equalsIgnoreCaseNullSafe(outputName, columnName)) {
        continue;
      }

      // A plain column is traced back through its source name. For example, in SELECT Id AS K, a
      // lookup for K resolves Id against the query's tables. Any other matching item, such as an
      // expression, resolves to null.
      if (column instanceof SqlGeneralColumn) {
        String generalColumnName = column.getColumnName();
        return resolveFromTables(generalColumnName, getSourceTables(query));
      }
      return null;
    }

    if (hasWildcard) {
      return resolveFromTables(columnName, getSourceTables(query));
    }

    return null;
  }

  private static List<SqlTable> getSourceTables(SqlQueryStatement query) throws Exception {
    List<SqlTable> tables = new ArrayList<>();
    for (SqlTable table : SqlUtilities.getSourceTables(query)) {
      tables.add(table);
    }
    return tables;
  }

  private ColumnInfo resolveFromTables(String columnName, List<SqlTable> tables) {
    ColumnInfo resolved = null;
    for (SqlTable table : tables) {
      ColumnInfo column;
      try {
        column = resolveFromTable(columnName, table);
      } catch (Exception exc) {
        continue;
      }
      if (column == null) {
        continue;
      }
      if (resolved == null) {
        resolved = column;
      } else if (!isSameTable(resolved, column)) {
        return null;
      }
    }
    return resolved;
  }

  private static boolean isSameTable(ColumnInfo left, ColumnInfo right) {
    return SqlColumnUtils.equalsIgnoreCaseNullSafe(left.getTableName(), right.getTableName()) &&
        SqlColumnUtils.equalsIgnoreCaseNullSafe(left.getSchemaName(), right.getSchemaName()) &&
        SqlColumnUtils.equalsIgnoreCaseNullSafe(left.getCatalogName(), right.getCatalogName());
  }

  private ColumnInfo resolveFromMetadata(String columnName, SqlTable table) throws Exception {
    String columnKey = buildColumnKey(columnName, table);
    if (columnCache.containsKey(columnKey)) {
      return columnCache.get(columnKey);
    }

    String tableKey = buildTableKey(table);
    // The table has already been fetched but the key is not cached, so the column is absent or was
    // dropped as a duplicate.
    if (loadedTables.contains(tableKey)) {
      return null;
    }

    log.write(LogMessage.COLUMN_LOOKUP.format(table.getName() + LogMessage.COLUMN_LOOKUP_SUFFIX.getText()), TraceLevel.INFO);
    ColumnInfo[] columns = connectionSettings.getColumns(table.getCatalog(), table.getSchema(), table.getName());

    // The table is marked only after getColumns returns, so a failed fetch is tried again on the
    // next lookup.
    loadedTables.add(tableKey);
    // Every column of the table is cached before the lookup is answered, so later lookups of the
    // table's other columns find them.
    HashSet<String> duplicates = new HashSet<>();
    for (ColumnInfo info : columns) {
      String cachedKey = buildColumnInfoKey(info, table.getCatalog(), table.getSchema());
      if (columnCache.put(cachedKey, info) != null) {
        duplicates.add(cachedKey);
      }
    }
    // an ambiguous match resolves to nothing, now and on later lookups
    for (String duplicate : duplicates) {
      columnCache.remove(duplicate);
    }
    return columnCache.get(columnKey);
  }
}
