package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptionBuilder;
import cdata.sql.DbOptions;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.IDataMetadata;
import cdata.sql.IDataConnection;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IRealDbDataAccess;
import cdata.sql.ITableTypeExtension;
import cdata.sql.NormalizationOption;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlStatement;
import cdata.sql.TableInfo;

import java.util.Hashtable;

/**
 * The connection the engine and the data accesses read their properties and logger from.
 */
public abstract class ConnectionSettings implements IDataConnection, DriverConnection {
   // ---- Engine members: options, evaluation, normalization and the base connection ----

   /**
    * The options the provider sets for the connection (DbOptions), read through getDbOption.
    */
   private final DbOptionBuilder dbOptions = new DbOptionBuilder();

   /**
    * True when this connection opts out of usage reporting (UsageReporter); null counts as false.
    */
   public Boolean usageReportDisabled;

   public DbOptionBuilder getDbOptions() {
      return this.dbOptions;
   }

   @Override
   public Object getDbOption(DbOptions option) {
      return this.dbOptions.getConfigAsObject(option);
   }

   /**
    * An option this connection does not set is read from GlobalSettings.defaults, and then falls
    * back to the given default.
    */
   public String getOption(DbOptions option) {
      return getOption(option, (String) null);
   }

   /**
    * Whether the boolean option is on.
    */
   public boolean isOptionSet(DbOptions option) {
      return getOption(option, false);
   }

   public String getOption(DbOptions option, String defaultValue) {
      return optionsFor(option).getConfigAsString(option, defaultValue);
   }

   public int getOption(DbOptions option, int defaultValue) {
      return optionsFor(option).getConfigAsInteger(option, defaultValue);
   }

   public boolean getOption(DbOptions option, boolean defaultValue) {
      return optionsFor(option).getConfigAsBoolean(option, defaultValue);
   }

   public String[] getOption(DbOptions option, String[] defaultValue) {
      return optionsFor(option).getConfigAsStringArray(option, defaultValue);
   }

   /**
    * The value of the option, read as getOption reads it (this connection, then
    * GlobalSettings.defaults); null when neither sets it.
    */
   public Object getSetting(DbOptions option) {
      return optionsFor(option).getConfigAsObject(option);
   }

   private DbOptionBuilder optionsFor(DbOptions option) {
      return dbOptions.getConfigAsObject(option) != null ? dbOptions : GlobalSettings.defaults;
   }

   /**
    * A missing or unreadable value gives the default.
    */
   public boolean getBooleanProperty(String name, boolean defaultValue) {
      return StringUtil2.parseBoolean(getConnectionProperty(name), defaultValue);
   }

   /**
    * A missing or unreadable value gives the default.
    */
   public int getIntProperty(String name, int defaultValue) {
      return StringUtil2.toInt(getConnectionProperty(name), defaultValue);
   }

   /**
    * A new data access to the cache database, where the metadata cache keeps its tables: the real
    * database whose JDBC driver class the cacheprovider property names (SQLite when unset), at the
    * JDBC URL of the cacheconnection property. The access reads this connection through a view
    * with empty providername and connectionstring, so it falls back to those two. Every call makes
    * a new access, whatever create says.
    */
   public IRealDbDataAccess openDataAccess(boolean create) throws Exception {
      Hashtable<String, String> cacheProperties = new Hashtable<String, String>();
      cacheProperties.put("providername", "");
      cacheProperties.put("connectionstring", "");
      ConnectionSettings connection = new CsvConnectionOptions(cacheProperties, this);
      String provider = getConnectionProperty("cacheprovider");
      if (PostgreSQLDataAccess.DRIVER_CLASS.equals(provider))
         return new PostgreSQLDataAccess(connection);
      if (MariaDBDataAccess.DRIVER_CLASS.equals(provider))
         return new MariaDBDataAccess(connection);
      return new SQLiteDataAccess(connection);
   }

   /**
    * The evaluator the provider supplies under DbOptions.QueryEvaluation, set to this connection,
    * or, when it supplies none, a QueryCapabilityEvaluator that judges the query by the connection alone.
    */
   public IQueryEvaluation getQueryEvaluation() {
      Object evaluation = optionsFor(DbOptions.QueryEvaluation).getConfigAsObject(DbOptions.QueryEvaluation);
      IQueryEvaluation queryEvaluation = evaluation instanceof IQueryEvaluation ? (IQueryEvaluation) evaluation
            : new QueryCapabilityEvaluator(null);
      queryEvaluation.setConnection(this);
      return queryEvaluation;
   }

   /**
    * The normalizations named by DbOptions.NormalizationOptions; none when the option is unset.
    */
   public NormalizationOption getNormalizationOptions() {
      return NormalizationOption.buildNormalizationOption(getOption(DbOptions.NormalizationOptions, (String[]) null));
   }

   /**
    * How parameter markers are written for this connection: the engine's options with the
    * marker prefix ("@", ":" or "?") given under DbOptions.ParameterMarkerFormat, or, when unset,
    * each marker as it was read.
    */
   public RebuildOptions getParameterOptions() {
      RebuildOptions options = new RebuildOptions();
      options.setParameterPrefix(getOption(DbOptions.ParameterMarkerFormat, (String) null));
      return options;
   }

   /**
    * The marker style a statement's parameters are read by (getParameterOptions).
    */
   public RebuildOptions getParameterStyle() {
      return getParameterOptions();
   }

   /**
    * The catalog and the schema a table name without them is read in: the Catalog and Schema
    * connection properties (null when unset).
    */
   public String getCatalogName() {
      return getConnectionProperty("Catalog");
   }

   public String getSchemaName() {
      return getConnectionProperty("Schema");
   }

   /**
    * The connection underneath this one. A plain connection is its own base; one that wraps
    * another returns it.
    */
   public IDataConnection getBaseConnection() {
      return this;
   }

   /**
    * Result options for the result sets a data access builds itself (sys_datatypes, the empty
    * identity result); none are set by default.
    */
   public int getResultOptions() {
      return 0;
   }

   // The data access the engine reaches this connection's tables through, and the column
   // metadata read from it.
   private IDataAccess defaultDataAccess;

   /**
    * The top of the data-access chain, normally the engine itself; null until set.
    */
   @Override
   public IDataAccess getDefaultDataAccess() {
      return this.defaultDataAccess;
   }

   public void setDefaultDataAccess(IDataAccess defaultDataAccess) {
      this.defaultDataAccess = defaultDataAccess;
   }

   /**
    * The columns of one table, as the default data access reports them.
    */
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      return this.defaultDataAccess.getColumns(catalog, schema, table, null);
   }

   /**
    * The functions registered on this connection, such as the engine functions ExecModel adds,
    * beside the builtin functions every connection resolves. Made on first use, as the options it
    * reads are set after construction.
    */
   private DefaultFunctionResolver functionResolver;

   private synchronized DefaultFunctionResolver functionResolver() {
      if (functionResolver == null) {
         functionResolver = new DefaultFunctionResolver(this);
         functionResolver.init();
      }
      return functionResolver;
   }

   /**
    * A function of a name already registered replaces the earlier one, so an engine opened again
    * on the connection registers its functions again without error.
    */
   public void registerFunction(IFunction function) {
      functionResolver().registerLocal(function);
   }

   /**
    * The resolver of this connection's functions for the statement whose functions are resolved
    * (null outside a statement).
    */
   public IFunctionResolver getFunctionResolver(SqlStatement statement) {
      return functionResolver().withStatement(statement);
   }

   /**
    * A service the provider supplies through its options: the IFunctionResolver given as
    * FunctionResolverExtension, asked before the connection's own functions, and the
    * ITableTypeExtension given as CustomizedTableTypeExtension. Null when none is set.
    */
   public Object getService(Class<?> type) {
      Object service = type == IFunctionResolver.class ? getDbOption(DbOptions.FunctionResolverExtension)
            : type == ITableTypeExtension.class ? getDbOption(DbOptions.CustomizedTableTypeExtension) : null;
      return type.isInstance(service) ? service : null;
   }

   /**
    * A property a function reads while it is evaluated: "defaultcolumnsize" is the
    * DefaultColumnSize connection property as an Integer (2000 when unset), others are the
    * connection's properties.
    */
   public Object getFunctionProperty(String name) {
      if ("defaultcolumnsize".equalsIgnoreCase(name)) {
         return Integer.valueOf(StringUtil2.toInt(getConnectionProperty("DefaultColumnSize"), 2000));
      }
      return getConnectionProperty(name);
   }

   /**
    * The planner's name for getBooleanProperty.
    */
   public boolean getBoolean(String name, boolean defaultValue) {
      return getBooleanProperty(name, defaultValue);
   }

   // Members the pushdown planner reads (PushdownPlanner).

   /**
    * Whether the planner adds IS NOT NULL to a table's pushed query for the columns an inner join
    * compares, so the source leaves out rows that could never join: connection property
    * NullFilter, off unless set.
    */
   public boolean isNullFilterEnabled() {
      return getBooleanProperty("NullFilter", false);
   }

   /**
    * What functions the driver evaluates for this connection read outside a query: text compares
    * ignore case unless the CaseSensitive option is set, and properties are the connection's.
    */
   public FunctionEvaluationContext getFunctionContext() {
      return new FunctionEvaluationContext() {
         @Override
         public boolean isCaseSensitive() {
            return getOption(DbOptions.CaseSensitive, false);
         }

         @Override
         public Object getProperty(String name) {
            return getFunctionProperty(name);
         }
      };
   }

   /**
    * The environment functions are bound and evaluated in outside a query: this connection, with
    * its functions and properties (FunctionExpressionEvaluator).
    */
   public ConnectionSettings getEnvironment() {
      return this;
   }

   // The write statements' members (updategrams): the value converter and the batch manager.
   private final ValueConverter valueConverter = new ValueConverter();

   @Override
   public ValueConverter getValueConverter() {
      return this.valueConverter;
   }

   public ValueConverter getConverter() {
      return this.valueConverter;
   }

   /**
    * The client's formatter: the locale of the CultureName option (a language tag such as
    * de-DE), else the default locale.
    */
   public LocaleFormatter getPrimaryFormatter() {
      String culture = getOption(DbOptions.CultureName, (String) null);
      return StringUtil2.isNullOrEmpty(culture) ? LocaleFormatter.defaults.create() : new LocaleFormatter(java.util.Locale.forLanguageTag(culture));
   }

   /**
    * The source's formatter: values the source sends as text are in the invariant locale.
    */
   public LocaleFormatter getSecondaryFormatter() {
      return new LocaleFormatter(java.util.Locale.ROOT);
   }

   @Override
   public IBatchOperationMgr createBatchManager(SqlStatement statement) throws Exception {
      return new ConnectionBatchManager(this);
   }

   /**
    * The column metadata of this connection's tables, as getColumns reads it, and the tables and
    * views of a name, as the default data access lists them.
    */
   @Override
   public IDataMetadata getMetadataSource() {
      return new IDataMetadata() {
         @Override
         public ColumnInfo[] getColumnMetadata(String catalog, String schema, String table) throws Exception {
            return getColumns(catalog, schema, table);
         }

         @Override
         public TableInfo[] getTableMetadata(String catalog, String schema, String table) throws Exception {
            return defaultDataAccess.getTables(catalog, schema, table, new String[] { "TABLE" });
         }

         @Override
         public TableInfo[] getViewMetadata(String catalog, String schema, String table) throws Exception {
            return defaultDataAccess.getTables(catalog, schema, table, new String[] { "VIEW" });
         }
      };
   }

   // ---- Members a script-described source reads (AbstractDriverAccess) ----

   /**
    * The connection the settings make: these settings themselves.
    */
   public PropertySource createContext() {
      return this;
   }

   public int getIntSetting(String name, int defaultValue) {
      return getIntProperty(name, defaultValue);
   }

   @Override
   public LocaleFormatter getFormatter() {
      return getSecondaryFormatter();
   }

   @Override
   public LocaleFormatter getParser() {
      return getPrimaryFormatter();
   }
}
