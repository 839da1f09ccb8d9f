package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A connection whose whole property list can be read, so a data access can rebuild it
 * (AbstractRealDbAccess turns it into a connection string and a CsvConnectionOptions).
 */
public abstract class ConnectionContext extends ConnectionSettings {
   /**
    * Reads the QueryPassthrough property, or, when it is unset, the property the provider names
    * under DbOptions.QueryPassthroughAlternativeName; false when neither is set.
    */
   public boolean isQueryPassthrough() {
      String value = getConnectionProperty("QueryPassthrough");
      String alternative = getOption(cdata.sql.DbOptions.QueryPassthroughAlternativeName, (String) null);
      if (value == null && alternative != null) {
         value = getConnectionProperty(alternative);
      }
      return StringUtil2.parseBoolean(value, false);
   }

   /**
    * Refuses an operation that needs a permission (createschema, diskio) the connection's settings
    * deny: the connection property of the permission's name set to false. Unset, it is granted.
    */
   public void checkAccess(String permission, String operation) throws EvaluationException {
      if (!StringUtil2.toBoolean(getConnectionProperty(permission), true)) {
         throw new EvaluationException(operation, "The operation " + operation + " needs the " + permission
               + " permission, which the connection denies.");
      }
   }

   public abstract String[] listConnectionPropertyNames();

   /**
    * The settings the connection was made with: its properties and options.
    */
   public ConnectionSettings getSettings() {
      return this;
   }

   /**
    * The connection profile the Profile property names, or null when it names none.
    */
   public ConnectionProfile getProfile() {
      String name = getConnectionProperty("Profile");
      return StringUtil2.isNullOrEmpty(name) ? null : new ConnectionProfile(name);
   }

   // ---- Metadata settings and table types (MetadataDataAccess) ----

   /**
    * The connection's metadata settings, as they were last loaded.
    */
   public final MetadataSettings settings = new MetadataSettings();

   /**
    * The metadata settings, read from the connection's properties again.
    */
   public MetadataSettings metadataSettings() {
      this.settings.load(this);
      return this.settings;
   }

   /**
    * The table types a source reports its tables and its views under.
    */
   public TypeFilters typeFilters() {
      return new TypeFilters(new String[] { "TABLE" }, new String[] { "VIEW" });
   }

   /**
    * The kind of a table type: 0 for a table type, 1 for a view type, -1 for any other.
    */
   public int TableKind(String tableType) {
      TypeFilters filters = typeFilters();
      if (StringUtil2.indexOf(filters.getViewTypes(), tableType) > -1) {
         return 1;
      }
      return StringUtil2.indexOf(filters.getTableTypes(), tableType) > -1 ? 0 : -1;
   }

   /**
    * Writes the message to the given logger when it takes the level for the module.
    */
   public void log(cdata.sql.ILogger logger, int level, cdata.sql.ILogModule module, String message) {
      if (logger != null && logger.isEnabled(level, module)) {
         logger.log(level, module, () -> message);
      }
   }

   /**
    * The table types that are tables and those that are views.
    */
   public static class TypeFilters {
      private final String[] tableTypes;
      private final String[] viewTypes;

      public TypeFilters(String[] tableTypes, String[] viewTypes) {
         this.tableTypes = tableTypes;
         this.viewTypes = viewTypes;
      }

      public String[] getTableTypes() {
         return this.tableTypes;
      }

      public String[] getViewTypes() {
         return this.viewTypes;
      }
   }

   /**
    * The column list of every table the statement reads, joined and nested-join tables included,
    * keyed by the lower-cased name its columns are looked up under (the alias, or the name).
    * Derived tables and table-valued functions have no metadata and are left out, and so is a
    * table the metadata does not know.
    */
   public Hashtable<String, ColumnInfoListBuilder> getTableInfoMap(SqlStatement statement) throws Exception {
      Hashtable<String, ColumnInfoListBuilder> tableInfos = new Hashtable<String, ColumnInfoListBuilder>();
      if (statement instanceof SqlSelectStatement) {
         for (SqlTable table : ((SqlSelectStatement) statement).getTables()) {
            addTableInfos(table, tableInfos);
         }
      } else {
         addTableInfos(statement.getTable(), tableInfos);
      }
      return tableInfos;
   }

   /**
    * getTableInfoMap under the name ColumnListStatement reads it by.
    */
   @Override
   public Hashtable getTableColumns(SqlStatement statement) throws Exception {
      return getTableInfoMap(statement);
   }

   private void addTableInfos(SqlTable table, Hashtable<String, ColumnInfoListBuilder> tableInfos) throws Exception {
      for (; table != null; table = table.hasJoin() ? table.getJoin().getTable() : null) {
         if (table.isNestedJoinTable()) {
            addTableInfos(table.getNestedJoin(), tableInfos);
         } else if (!table.isNestedQueryTable() && !table.isFunctionValueTable() && table.getName() != null) {
            String key = table.getValidName().toLowerCase();
            if (!tableInfos.containsKey(key)) {
               ColumnInfo[] columns;
               try {
                  columns = getColumns(table.getCatalog(), table.getSchema(), table.getName());
               } catch (Exception unknown) {
                  // A source such as SQLite reports a table it does not know by throwing; a
                  // "#TEMP" table of the local schema is one.
                  columns = null;
               }
               if (columns != null && columns.length > 0) {
                  tableInfos.put(key, new ColumnInfoListBuilder(columns));
               }
            }
         }
      }
   }

   // ---- Column metadata for ColumnResolver ----

   /**
    * The columns of one table, as getColumns reads them, without the kinds the options leave out:
    * hidden, system (owned by the database), read-only and database-generated columns. This
    * connection keeps no cache of its own, so disableCache changes nothing here.
    */
   public ColumnInfo[] fetchColumnInfos(String catalog, String schema, String table, MetadataOptions options)
         throws Exception {
      ColumnInfo[] columns = getColumns(catalog, schema, table);
      if (columns == null) {
         return null;
      }
      List<ColumnInfo> kept = new ArrayList<ColumnInfo>();
      for (ColumnInfo column : columns) {
         if ((options.includeHidden || !column.getIsHidden()) && (options.includeSystem || !column.getIsOwnedByDB())
               && (options.includeReadonly || !column.getIsReadonly())
               && (options.includeDbGenerated || !column.getIsDbGenerated())) {
            kept.add(column);
         }
      }
      return kept.toArray(new ColumnInfo[kept.size()]);
   }

   /**
    * Works out the types of computed columns (formulas, operations, constants).
    */
   public ColumnTypeResolver getTypeResolver() {
      return new ColumnTypeResolver();
   }

   // ---- Members the write statements read (InsertCommand) ----

   /**
    * The option read as getOption reads it, under the names the write statements use.
    */
   public boolean getBoolean(DbOptions option, boolean defaultValue) {
      return getOption(option, defaultValue);
   }

   public String[] getStrings(DbOptions option, String[] defaultValue) {
      return getOption(option, defaultValue);
   }

   /**
    * The option as text; null when it is not set.
    */
   public String getString(DbOptions option) {
      return getOption(option, (String) null);
   }

   public Object getOptionValue(DbOptions option) {
      return getSetting(option);
   }

   /**
    * Whether the option is set to true.
    */
   public boolean isEnabled(DbOptions option) {
      return getOption(option, false);
   }

   /**
    * The hints the statement carries in its comments (such as BULK_INSERT), trimmed.
    */
   public String[] getHints(SqlStatement statement) {
      List<String> hints = new ArrayList<String>();
      if (statement != null && statement.getComments() != null) {
         for (String comment : statement.getComments()) {
            hints.add(comment.trim());
         }
      }
      return hints.toArray(new String[hints.size()]);
   }

   /**
    * A batch that queues write statements like this one (createBatchManager).
    */
   public IBatchOperationMgr getBatchManager(SqlStatement statement) throws Exception {
      return createBatchManager(statement);
   }

   public SchemaSettings getSchemaSettings() {
      return new SchemaSettings(getOption(DbOptions.FlexibleSchema, false));
   }

   /**
    * How the connection's tables get their columns: a dynamic schema (FlexibleSchema) has no
    * fixed column list, so statements are not checked against one.
    */
   public static class SchemaSettings {
      private final boolean dynamic;

      public SchemaSettings(boolean dynamic) {
         this.dynamic = dynamic;
      }

      public boolean isDynamic() {
         return this.dynamic;
      }
   }

   private final ResultCollector resultCollector = new ResultCollector();

   /**
    * The buffer of the result of the connection's last write.
    */
   public ResultCollector getResultCollector() {
      return this.resultCollector;
   }

   public TypeMapper getTypeMapper() {
      return new TypeMapper();
   }

   // ---- Bulk tables (BulkTableManager) ----

   private IDataAccess cacheDataAccess;

   /**
    * The data access of the cache database, where "#CACHE" tables live; null when none was set,
    * and then the bulk table manager uses the provider's. This connection opens none of its own,
    * so create changes nothing.
    */
   public IDataAccess getCacheDataAccess(boolean create) {
      return this.cacheDataAccess;
   }

   public void setCacheDataAccess(IDataAccess cacheDataAccess) {
      this.cacheDataAccess = cacheDataAccess;
   }

   /**
    * The extra columns of the results table, set under DbOptions.ExternalBulkInfoColumns; null
    * when none are set.
    */
   public ColumnSource getColumnSource() {
      Object source = getDbOption(DbOptions.ExternalBulkInfoColumns);
      return source instanceof ColumnSource ? (ColumnSource) source : null;
   }

   /**
    * The layout of the results table: the five status columns, then the column source's.
    */
   public ColumnLookup getResultSchema() throws Exception {
      ColumnSource source = getColumnSource();
      return new ColumnLookup(getBulkTableManager().buildResultColumns(source == null ? null : source.getColumns()));
   }

   /**
    * How parameter markers are written; getParameterOptions under the bulk table manager's name.
    */
   public RebuildOptions getParameterSettings() {
      return getParameterOptions();
   }

   /**
    * Makes the statement that runs a parsed statement: the StatementFactory, which first offers it
    * to a StatementCreator set under DbOptions.StatementFactory.
    */
   public StatementCreator getCommandFactory() {
      return new StatementFactory();
   }

   private BulkTableManager bulkTableManager;
   private DataProvider provider;

   /**
    * The provider, made once, so its local store of bulk tables lasts as long as the connection.
    */
   @Override
   public synchronized DataProvider getProvider() {
      if (this.provider == null) {
         this.provider = new DataProvider(this);
      }
      return this.provider;
   }

   /**
    * The manager of the connection's bulk tables (staging tables and the results table), made
    * once.
    */
   public synchronized BulkTableManager getBulkTableManager() {
      if (this.bulkTableManager == null) {
         this.bulkTableManager = new BulkTableManager(this);
      }
      return this.bulkTableManager;
   }

   private final Storage storage = new Storage();

   public Storage getStorage() {
      return this.storage;
   }

   /**
    * What the connection keeps beside its source: the tables of its bulk store and the cache of
    * query results.
    */
   public class Storage {
      private ResultCache resultCache;

      /**
       * The storage hands out its tables itself.
       */
      public Storage getTableProvider() {
         return this;
      }

      /**
       * Opens the bulk table to add rows to it; a missing table is made (without columns) when
       * create is set, otherwise it is an error.
       */
      public TableStore openTable(SqlTable table, boolean create) throws Exception {
         BulkTableManager manager = getBulkTableManager();
         if (!manager.tableExists(table)) {
            if (!create) {
               throw ErrorFactory.create(cdata.sql.ErrorSource.BULK, "The table [" + table.getName() + "] does not exist.");
            }
            manager.createTable(table, new ColumnInfo[0]);
         }
         return new TableStore(manager, table);
      }

      /**
       * The cache of query results; null when none was made and create is not set.
       */
      public synchronized ResultCache getResultCache(boolean create) {
         if (this.resultCache == null && create) {
            this.resultCache = new ResultCache();
         }
         return this.resultCache;
      }
   }

   @Override
   public ResultCollector getBatchWriter() {
      return getResultCollector();
   }

   @Override
   public BulkTableManager getBulkContext() {
      return getBulkTableManager();
   }
}
