package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.Dialect;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataMetadata;
import cdata.sql.SchemaInfo;
import cdata.sql.TableInfo;
import cdata.sql.SqlStatement;

/**
 * The statement layer's view of the connection: its options (DbOptions), its connection
 * properties read as switches, and the data access its statements run on. ConnectionSettings
 * implements it; the switches are read from the connection properties of the same names.
 */
public interface PropertySource extends IDataConnection {
  /**
   * The value of the option, or null when it is not set.
   */
  Object getDbOption(DbOptions option);

  /**
   * The data access the connection's statements run on: the top of its chain.
   */
  IDataAccess getDefaultDataAccess();

  /**
   * Converts values given as text (an updategram's) to the type of their column.
   */
  ValueConverter getValueConverter();

  /**
   * The value converter as the date macros name it: it writes their dates as literals.
   */
  default ValueConverter getDateFormatter() {
    return getValueConverter();
  }

  /**
   * A batch that queues write statements like this one and runs them on this connection.
   */
  IBatchOperationMgr createBatchManager(SqlStatement statement) throws Exception;

  /**
   * Where the column metadata of the connection's tables is read.
   */
  IDataMetadata getMetadataSource();

  /**
   * A Boolean option, or the default when the option is not set to a Boolean.
   */
  default boolean getBooleanOption(DbOptions option, boolean defaultValue) {
    Object value = getDbOption(option);
    return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
  }

  /**
   * The dialect the connection's SQL is parsed with (the Dialect option), or null for plain SQL.
   */
  default Dialect getDialect() {
    Object value = getDbOption(DbOptions.Dialect);
    return value instanceof Dialect ? (Dialect) value : null;
  }

  /**
   * The property read as true/false (yes/no, 1/0, ignoring case), or the default when it is
   * missing or not a switch.
   */
  default boolean getBooleanProperty(String name, boolean defaultValue) {
    return StringUtil2.toBoolean(getConnectionProperty(name), defaultValue);
  }

  /**
   * Whether the property has a non-empty value.
   */
  default boolean isPropertySet(String name) {
    return !StringUtil2.isNullOrEmpty(getConnectionProperty(name));
  }

  /**
   * QueryPassthrough: statements are sent to the source as written.
   */
  default boolean isQueryPassthrough() {
    return getBooleanProperty("QueryPassthrough", false);
  }

  /**
   * DirectExecution: every ordinary statement runs as it is on the source, without the engine's
   * statement kinds.
   */
  default boolean isDirectExecution() {
    return getBooleanProperty("DirectExecution", false);
  }

  /**
   * AlwaysPrepare: a statement is prepared when it is created even when its flags defer it.
   */
  default boolean alwaysPrepare() {
    return getBooleanProperty("AlwaysPrepare", false);
  }

  /**
   * Logs the message under this module when the connection's logger takes the level.
   */
  default void log(int level, LogCategory module, String message) {
    cdata.sql.ILogger logger = getLogger();
    if (logger != null && logger.isEnabled(level, module))
      logger.log(level, module, () -> message);
  }

  /**
   * The source this connection's statements are sent to.
   */
  default DataProvider getProvider() {
    return new DataProvider(this);
  }

  // ---- Members the system tables read (sys_schemas, sys_tablecolumns, sys_auth_schemes) ----

  /**
   * A Boolean option read as getBooleanOption reads it.
   */
  default boolean getOption(DbOptions option, boolean defaultValue) {
    return getBooleanOption(option, defaultValue);
  }

  default boolean isEnabled(DbOptions option) {
    return getBooleanOption(option, false);
  }

  default boolean hasOption(DbOptions option) {
    return getDbOption(option) != null;
  }

  default Object getOptionValue(DbOptions option) {
    return getDbOption(option);
  }

  /**
   * The catalog a table name without one is read in: the Catalog property.
   */
  default String getCatalogName() {
    return getConnectionProperty("Catalog");
  }

  /**
   * The schemas of the catalog (all of them for null) from the connection's data access; with
   * pattern, a catalog holding % or _ is matched as a LIKE pattern.
   */
  default SchemaInfo[] getSchemas(String catalog, boolean pattern) throws Exception {
    if (!pattern || catalog == null || !StringUtil2.isPattern(catalog, null)) {
      return getDefaultDataAccess().getSchemas(catalog);
    }
    java.util.List<SchemaInfo> kept = new java.util.ArrayList<>();
    for (SchemaInfo schema : getDefaultDataAccess().getSchemas(null)) {
      if (StringUtil2.like(catalog, schema.getCatalogName())) {
        kept.add(schema);
      }
    }
    return kept.toArray(new SchemaInfo[0]);
  }

  /**
   * The columns of the tables the names select (null selects any), from the connection's data
   * access, table by table; hidden columns only when the options ask for them.
   */
  default ColumnInfo[] getColumns(String catalog, String schema, String table, String column,
      ColumnQueryOptions options) throws Exception {
    IDataAccess access = getDefaultDataAccess();
    ColumnList columns = new ColumnList();
    for (TableInfo info : access.getTables(catalog, schema, table, null)) {
      for (ColumnInfo info2 : access.getColumns(info.getCatalogName(), info.getSchemaName(), info.getTableName(), column)) {
        if (options.includeHiddenColumns || !info2.getIsHidden()) {
          columns.add(info2);
        }
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /**
   * Every column of the tables the names select, as getColumns with a column name reads them.
   */
  default ColumnInfo[] getColumns(String catalog, String schema, String table, ColumnQueryOptions options)
      throws Exception {
    return getColumns(catalog, schema, table, null, options);
  }

  /**
   * The rows the connection holds for its current table, which ColumnListStatement lists; none
   * unless the host program hands them in.
   */
  default TableData getTableData() {
    return null;
  }

  /**
   * The column lists of the tables the statement reads, keyed by lower-cased table name; none
   * known here.
   */
  default java.util.Hashtable getTableColumns(SqlStatement statement) throws Exception {
    return new java.util.Hashtable();
  }

  /**
   * The pseudo columns shown as table columns: the PseudoColumns property.
   */
  default PseudoColumns getPseudoColumns() {
    return new PseudoColumns(getConnectionProperty("PseudoColumns"));
  }

  /**
   * The names type names are shown under: the CustomizedDataTypeDescriptor option.
   */
  default Object getTypeNameOptions() {
    return getDbOption(DbOptions.CustomizedDataTypeDescriptor);
  }

  /**
   * Display sizes, with keys capped at the MaxKeyColumnSize option.
   */
  default DisplaySizeCalculator getDisplaySizeCalculator() {
    Object max = getDbOption(DbOptions.MaxKeyColumnSize);
    return new DisplaySizeCalculator(max instanceof Number ? ((Number) max).intValue() : 0);
  }

  // ---- Members the script-described sources read (AbstractDriverAccess) ----

  /**
   * The folder of the sources' .rsd and .rsb scripts: the Location property.
   */
  default String getRootPath() {
    return getConnectionProperty("Location");
  }

  default String getConfigPath() {
    return getRootPath();
  }

  default boolean isOptionSet(DbOptions option) {
    return getBooleanOption(option, false);
  }

  default String getSchemaName() {
    return getConnectionProperty("Schema");
  }

  default int getOption(DbOptions option, int defaultValue) {
    Object value = getDbOption(option);
    return value instanceof Number ? ((Number) value).intValue() : defaultValue;
  }

  default Object getOption(DbOptions option, Object defaultValue) {
    Object value = getDbOption(option);
    return value == null ? defaultValue : value;
  }

  default Object getOptionObject(DbOptions option) {
    return getDbOption(option);
  }

  default cdata.sql.SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure)
      throws Exception {
    return getDefaultDataAccess().getProcedureParameters(catalog, schema, procedure);
  }

  default SpParameterList getParamList(String catalog, String schema, String procedure) throws Exception {
    return new SpParameterList(getProcedureParameters(catalog, schema, procedure));
  }

  /**
   * The source's formatter, values are sent to it in; getParser reads the client's values.
   */
  default LocaleFormatter getFormatter() {
    return new LocaleFormatter(java.util.Locale.ROOT);
  }

  default LocaleFormatter getParser() {
    return LocaleFormatter.defaults.create();
  }

  /**
   * The column lists of the statement's tables, keyed by lower-cased name.
   */
  default java.util.Hashtable getStatementParams(SqlStatement statement) throws Exception {
    return getTableColumns(statement);
  }

  /**
   * No query cache: queries are not rewritten for one.
   */
  default Object getCacheOptions() {
    return null;
  }

  default Object getSelectOptions() {
    return null;
  }

  default BulkTableManager getBulkContext() {
    return null;
  }

  /**
   * Where the rows and count of the last write are kept.
   */
  default ResultCollector getBatchWriter() {
    return new ResultCollector();
  }

  default boolean isBooleanMode() {
    return false;
  }
}
