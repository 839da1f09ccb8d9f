/*
 * Wraps a metadata source so that catalog, schema, table, column, index, procedure, function and
 * parameter lookups are answered from a MetadataCache when caching for that kind is on, and
 * otherwise go straight to the source. Every cached lookup follows one path: an optional unlocked
 * read, a read under a per-kind read lock, then a re-check under the ROOT read lock, after which a
 * miss is fetched from the source and written to the cache under a write lock. A cache read that
 * throws a missing-node EvaluationException counts as a miss and causes the node to be created
 * before the write; any other EvaluationException propagates. connect must run before any cached
 * lookup because it builds and opens the cache, and close releases it.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IExtraInfo;
import cdata.sql.ILogger;
import cdata.sql.ITableTypeExtension;
import cdata.sql.IndexInfo;
import cdata.sql.ProxyIDataAccess;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.TableInfo;

/**
 * Each overridden lookup first checks its own flag in cacheSettings and, when that flag is off,
 * calls source directly with the same arguments and never touches the cache.
 */
public class MetadataCacheDataAccess extends ProxyIDataAccess {
  /**
   * Built and opened by connect and null until then, so every cached lookup and getCache depend on
   * connect having run first.
   */
  private MetadataCache cache;
  /**
   * Per-kind on/off flags computed once in the constructor and never recomputed afterwards.
   */
  private CacheSettings cacheSettings;
  /**
   * Supplies options, services and the logger used throughout, and is the input to
   * buildCacheSettings.
   */
  private ConnectionContext config;
  /**
   * The wrapped data access that handles every cache miss and every kind whose caching is off.
   */
  private IDataAccess source;
  /**
   * Table-type extension looked up in connect; it is null before then, and tableTypeCode handles
   * null by matching the literal TABLE instead.
   */
  private ITableTypeExtension tableTypes;

  /**
   * Keeps its own references to config and source alongside the proxy base and derives the cache
   * flags at once; the cache itself is not created here but in connect.
   */
  public MetadataCacheDataAccess(ConnectionContext config, IDataAccess source) {
    super(config, source);
    this.config = config;
    this.source = source;
    this.cacheSettings = buildCacheSettings(this.config);
  }

  /**
   * Returns null until connect has built the cache.
   */
  public MetadataCache getCache() {
    return this.cache;
  }

  /**
   * Answers from the cache when it can; on a full miss it fetches the catalogs from source once
   * while holding the ROOT read lock, stores them, and returns the live array.
   */
  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    // With catalog caching off there is no cache access at all, so a null cache does not matter on
    // this branch.
    if (!this.cacheSettings.cacheCatalogs) {
      return source.getCatalogs();
    }
    MetadataCache cache = this.cache;
    CatalogInfo[] infos = null;
    // Try the cache without waiting for a lock first
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readCatalogs();
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        // A missing-node error is a miss, not a failure: the fallback re-reads under the lock and,
        // if the node is still absent, loads the catalogs live and stores them.
        infos = this.retrieveCatalogsFallback();
      }
      // Null here means the node exists but holds nothing, so the locked steps below still run and
      // may fetch from the source.
      if (infos != null) {
        this.logCacheResult("Retrieved catalog from MetaCache Success: {0} results", infos);
        return infos;
      }
    }
    // Second attempt under the per-kind CATALOG read lock; a missing-node error is swallowed and
    // infos stays null, so control moves on to the ROOT step.
    synchronized (cache.getReadLock("CATALOG", null, null, null)) {
      try {
        infos = cache.readCatalogs();
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved catalog from MetaCache Success: {0} results", infos);
      return infos;
    }
    // Re-check under the ROOT read lock, because another caller may have filled the cache since
    // the previous read; holding ROOT across the fetch makes callers sharing this lock object wait
    // rather than fetch again.
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readCatalogs();
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        // Records that the node itself is absent, as opposed to present but empty, so that it is
        // created before the write.
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved catalog from MetaCache Success: {0} results", infos);
        return infos;
      }
      // The live fetch runs while ROOT is held; if it throws, nothing is written and the exception
      // propagates to the caller.
      CatalogInfo[] catalogs = this.source.getCatalogs();
      this.logCacheResult("Retrieved catalog from LiveServer Success: {0} results", catalogs);
      synchronized (cache.getWriteLock("CATALOG", null, null, null)) {
        if (nodeMissing) {
          // Links a CATALOG node under ROOT; this is skipped when the node existed but held null,
          // because the write alone is then enough.
          cache.addNode(null, null, null, "ROOT", "CATALOG");
        }
        cache.writeCatalogs(catalogs);
        this.logCacheResult("Inserted catalog into MetaCache Success: {0} results", catalogs);
      }
      return catalogs;
    }
  }

  /**
   * Called only from the unlocked path after a missing-node error. It re-reads under the CATALOG
   * lock and returns null when the node now exists but is empty, so the caller continues on its
   * locked path; if the node is still missing, it fetches live under ROOT, creates the node,
   * writes the result and returns the live array.
   */
  private CatalogInfo[] retrieveCatalogsFallback() throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("CATALOG", null, null, null)) {
        CatalogInfo[] cachedInfos = cache.readCatalogs();
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      // The exception has already left the synchronized block, so the CATALOG lock is released
      // before the ROOT lock is taken below.
      if (CacheErrorHandler.isMissingNode(ex)) {
        CatalogInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          liveInfos = this.source.getCatalogs();
          synchronized (cache.getWriteLock("CATALOG", null, null, null)) {
            // The node is created unconditionally, since this branch is reached only on a
            // missing-node error.
            cache.addNode(null, null, null, "ROOT", "CATALOG");
            cache.writeCatalogs(liveInfos);
          }
        }

        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, keyed by catalog, with a missing node linked as SCHEMA
   * under CATALOG; a null catalog is passed unchanged to the cache, the locks and the source.
   */
  @Override
  public SchemaInfo[] getSchemas(String catalog) throws Exception {
    if (!this.cacheSettings.cacheSchemas) {
      return this.source.getSchemas(catalog);
    }
    MetadataCache cache = this.cache;
    SchemaInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readSchemas(catalog);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveSchemasFallback(catalog);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("SCHEMA", catalog, null, null)) {
      try {
        infos = cache.readSchemas(catalog);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readSchemas(catalog);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved schema from MetaCache: [{0}] Success: {1} results", catalog, infos);
        return infos;
      }
      SchemaInfo[] schemas = this.source.getSchemas(catalog);
      this.logCacheResult("Retrieved schema from LiveServer: [{0}] Success: {1} results", catalog, schemas);
      synchronized (cache.getWriteLock("SCHEMA", catalog, null, null)) {
        if (nodeMissing) {
          cache.addNode(catalog, null, null, "CATALOG", "SCHEMA");
        }
        cache.writeSchemas(catalog, schemas);
        this.logCacheResult("Inserted schema into MetaCache: [{0}] Success: {1} results", catalog, schemas);
      }
      return schemas;
    }
  }

  /**
   * Mirrors retrieveCatalogsFallback for one catalog: null means the node exists but is empty, and
   * a still-missing node is fetched live and written with the catalog as its key.
   */
  private SchemaInfo[] retrieveSchemasFallback(String catalog) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("SCHEMA", catalog, null, null)) {
        SchemaInfo[] cachedInfos = cache.readSchemas(catalog);
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        SchemaInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          liveInfos = this.source.getSchemas(catalog);
          synchronized (cache.getWriteLock("SCHEMA", null, null, null)) {
            cache.addNode(catalog, null, null, "CATALOG", "SCHEMA");
            cache.writeSchemas(catalog, liveInfos);
          }
        }

        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Returns cached or live tables narrowed to the requested types; the cache read and the live
   * fetch may use a wider type filter or none, and the narrowing then happens locally in
   * filterTablesByType.
   */
  @Override
  public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
    // Pseudo table names never reach the cache or the source; they get an empty array.
    if (PseudoTables.isPseudoTable(tableName)) {
      return new TableInfo[0];
    }
    if (!this.cacheSettings.cacheTables) {
      return this.source.getTables(catalog, schema, tableName, tableTypes);
    }
    // Only a single requested type is pushed down as the cache and live filter, and only when the
    // Tables and Views full-metadata options are not both set and PushAllTableTypesForSchema is
    // off. For example, {"TABLE"} stays as the filter, while {"TABLE","VIEW"}, or any request when
    // both options are set, becomes null, so every type is read and the result is narrowed
    // afterwards.
    String[] filterTableTypes;
    if (tableTypes != null && (!this.containsFullMetadataOption("Tables") || !this.containsFullMetadataOption("Views"))
        && !this.config.getBooleanOption(DbOptions.PushAllTableTypesForSchema, false)) {
      if (tableTypes.length == 1) {
        filterTableTypes = tableTypes;
      } else {
        filterTableTypes = null;
      }
    } else {
      filterTableTypes = null;
    }

    MetadataCache cache = this.cache;
    TableInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readTables(catalog, schema, tableName, filterTableTypes);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveTablesFallback(catalog, schema, tableName, filterTableTypes);
      }
      if (infos != null) {
        // Only the first pushed-down type is logged; when there is no filter the type shows as
        // <NULL>.
        this.logCacheResult("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", tableName,
            filterTableTypes == null ? null : filterTableTypes[0], infos);
        // A reference comparison suffices: filterTableTypes is either the same array as tableTypes
        // or null, so the two differ only when it was reset to null while tableTypes was not,
        // which is exactly when local narrowing is needed.
        if (filterTableTypes != tableTypes) {
          infos = this.filterTablesByType(infos, tableTypes);
        }
        return infos;
      }
    }
    // Per-table read lock; as elsewhere, a missing-node error just leaves infos null.
    synchronized (cache.getReadLock("TABLE", catalog, schema, tableName)) {
      try {
        infos = cache.readTables(catalog, schema, tableName, filterTableTypes);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", tableName,
          filterTableTypes == null ? null : filterTableTypes[0], infos);
      if (filterTableTypes != tableTypes) {
        infos = this.filterTablesByType(infos, tableTypes);
      }
      return infos;
    }
    TableInfo[] liveTables;
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readTables(catalog, schema, tableName, filterTableTypes);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", tableName,
            filterTableTypes == null ? null : filterTableTypes[0], infos);
        if (filterTableTypes != tableTypes) {
          infos = this.filterTablesByType(infos, tableTypes);
        }
        return infos;
      }
      // The live query keys may be wider than the requested ones: the table name is sent only when
      // the source supports exact table filtering or a pseudo table provider is configured.
      // Otherwise every table in the catalog and schema is fetched and stored under a null table
      // name.
      String liveCatalogName = catalog;
      String liveSchemaName = schema;
      String liveTableName = null;
      boolean supportsExactTableFilter = this.config.getBooleanOption(DbOptions.SupportsMetadataTableExactFilter, false);
      boolean shouldUsePseudoTableFilter = GlobalSettings.defaults.getConfigAsObject(DbOptions.PseudoTableProvider) != null;
      if (supportsExactTableFilter || shouldUsePseudoTableFilter) {
        liveTableName = tableName;
      }
      // When full metadata is on for the requested kinds, all three keys are dropped, so the
      // source returns every table of the filtered types and the cache stores them under null
      // keys. For example, with only the Tables option set and tableTypes {"TABLE"}, the fetch is
      // unscoped.
      if (this.matchesRequestedTableTypes(tableTypes)) {
        liveCatalogName = null;
        liveSchemaName = null;
        liveTableName = null;
      }
      // The source receives the pushed-down type filter, not the caller's list; narrowing to the
      // caller's list happens after the locks are released.
      liveTables = this.source.getTables(liveCatalogName, liveSchemaName, liveTableName, filterTableTypes);
      synchronized (cache.getWriteLock("TABLE", catalog, schema, tableName)) {
        this.logCacheResult("Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results", tableName,
            filterTableTypes == null ? null : filterTableTypes[0], liveTables);
        if (nodeMissing) {
          // The node is linked as TABLE under SCHEMA using the live keys, the same keys the write
          // below uses.
          cache.addNode(liveCatalogName, liveSchemaName, liveTableName, "SCHEMA", "TABLE");
        }
        cache.writeTables(liveCatalogName, liveSchemaName, liveTableName, filterTableTypes, liveTables);
        this.logCacheResult("Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", tableName,
            filterTableTypes == null ? null : filterTableTypes[0], liveTables);
      }
    }
    // Also applied to the live result, so callers get the same narrowing whether the answer came
    // from the cache or from the source.
    if (filterTableTypes != tableTypes) {
      liveTables = this.filterTablesByType(liveTables, tableTypes);
    }
    return liveTables;
  }

  /**
   * Keeps, in input order, each table whose type StringUtil2.contains finds in the requested list.
   * Callers reach this only with a non-null list, because filterTableTypes differs from tableTypes
   * only when tableTypes is non-null; an input with no match gives an empty array.
   */
  private TableInfo[] filterTablesByType(TableInfo[] input, String[] requestedTableTypes) {
    TableInfoList results = new TableInfoList();

    for (int i = 0; i < input.length; ++i) {
      TableInfo table = input[i];
      if (StringUtil2.contains(requestedTableTypes, table.getTableType())) {
        results.add(table);
      }
    }

    return results.getTableInfos();
  }

  /**
   * Reports whether the full-metadata options cover every requested type: both Tables and Views
   * set means true; only one set means true for a null list or when each type maps to that
   * option's code; neither set means false. For example, with only Tables set and no extension,
   * {"TABLE","VIEW"} gives false because VIEW maps to V.
   */
  private boolean matchesRequestedTableTypes(String[] requestedTableTypes) {
    boolean includeTables = this.containsFullMetadataOption("Tables");
    boolean includeViews = this.containsFullMetadataOption("Views");
    if (includeTables && includeViews) {
      return true;
    }
    if (includeTables) {
      if (requestedTableTypes == null) {
        return true;
      } else {
        for (int i = 0; i < requestedTableTypes.length; ++i) {
          // One type that maps to the other code is enough to return false.
          if (!StringUtil2.equalsIgnoreCase("T", this.tableTypeCode(requestedTableTypes[i]))) {
            return false;
          }
        }

        return true;
      }
    } else if (includeViews) {
      if (requestedTableTypes == null) {
        return true;
      } else {
        for (int i = 0; i < requestedTableTypes.length; ++i) {
          if (!StringUtil2.equalsIgnoreCase("V", this.tableTypeCode(requestedTableTypes[i]))) {
            return false;
          }
        }

        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Same fallback shape as for catalogs, but its tableTypes is the pushed-down filter from
   * getTables, and the array it returns is not narrowed; getTables does that after it returns.
   */
  private TableInfo[] retrieveTablesFallback(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("TABLE", catalog, schema, tableName)) {
        TableInfo[] cachedInfos = cache.readTables(catalog, schema, tableName, tableTypes);
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        // Live keys are derived as in getTables, except that the full-metadata check sees the
        // pushed-down type list passed in here rather than the caller's original list.
        String liveCatalogName = catalog;
        String liveSchemaName = schema;
        String liveTableName = null;
        boolean supportsExactTableFilter = this.config.getBooleanOption(DbOptions.SupportsMetadataTableExactFilter, false);
        boolean shouldUsePseudoTableFilter = GlobalSettings.defaults.getConfigAsObject(DbOptions.PseudoTableProvider) != null;
        if (supportsExactTableFilter || shouldUsePseudoTableFilter) {
          liveTableName = tableName;
        }

        if (this.matchesRequestedTableTypes(tableTypes)) {
          liveCatalogName = null;
          liveSchemaName = null;
          liveTableName = null;
        }

        TableInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          // Here the live fetch runs inside both the ROOT read lock and a TABLE write lock taken
          // with null keys, whereas in getTables the fetch comes before the write lock is taken.
          synchronized (cache.getWriteLock("TABLE", null, null, null)) {
            liveInfos = this.source.getTables(liveCatalogName, liveSchemaName, liveTableName, tableTypes);
            cache.addNode(liveCatalogName, liveSchemaName, liveTableName, "SCHEMA", "TABLE");
            cache.writeTables(liveCatalogName, liveSchemaName, liveTableName, tableTypes, liveInfos);
          }
        }
        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Returns a table's columns, optionally narrowed to one column name matched case-insensitively.
   * In full-metadata mode for Columns the source is asked once for the columns of every table, the
   * whole set is cached, and the requested table is then read back from the cache.
   */
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
    // Pseudo tables answer with their fixed column metadata, bypassing the cache and the source.
    if (PseudoTables.isPseudoTable(tableName)) {
      return PseudoTables.getPseudoTable().getMetadata();
    }
    if (!this.cacheSettings.cacheColumns) {
      return this.source.getColumns(catalog, schema, tableName, columnName);
    }
    MetadataCache cache = this.cache;
    ColumnInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        // Cache entries hold all columns of a table: the column name is never part of the cache
        // key and is applied only after the read.
        infos = cache.readColumns(catalog, schema, tableName);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveColumnsFallback(catalog, schema, tableName, columnName);
      }
      if (infos != null) {
        if (!StringUtil2.isNullOrEmpty(columnName)) {
          infos = this.filterColumnsByName(infos, columnName);
        }
        this.logCacheResult("Retrieved column schema from MetaCache: [{0}] Success: {1} results", tableName, infos);
        return infos;
      }
    }
    // The lock is taken before the full-metadata flag is read; that flag is then reused for the
    // live fetch and for the read-back at the end.
    Object columnsLock = cache.getReadLock("COLUMNS", catalog, schema, tableName);
    boolean shouldLoadAllColumns = this.containsFullMetadataOption("Columns");
    synchronized (columnsLock) {
      try {
        infos = cache.readColumns(catalog, schema, tableName);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      if (!StringUtil2.isNullOrEmpty(columnName)) {
        infos = this.filterColumnsByName(infos, columnName);
      }
      this.logCacheResult("Retrieved column schema from MetaCache: [{0}] Success: {1} results", tableName, infos);
      return infos;
    }
    ColumnInfo[] liveColumns;
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readColumns(catalog, schema, tableName);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        if (!StringUtil2.isNullOrEmpty(columnName)) {
          infos = this.filterColumnsByName(infos, columnName);
        }
        this.logCacheResult("Retrieved column schema from MetaCache: [{0}] Success: {1} results", tableName, infos);
        return infos;
      }
      String liveCatalogName = catalog;
      String liveSchemaName = schema;
      String liveTableName = tableName;
      // Full mode drops all three keys, so one fetch returns the columns of every table and they
      // are stored under null keys.
      if (shouldLoadAllColumns) {
        liveCatalogName = null;
        liveSchemaName = null;
        liveTableName = null;
      }
      // columnName is passed to the source in both modes.
      liveColumns = this.source.getColumns(liveCatalogName, liveSchemaName, liveTableName, columnName);
      // A single-column lookup is served live and not cached
      if (!shouldLoadAllColumns && !StringUtil2.isNullOrEmpty(columnName)) {
        return liveColumns;
      }
      this.logCacheResult("Retrieved column schema from LiveServer: [{0}] Success: {1} results", tableName, liveColumns);
      // As in getTables, the write uses the live keys, so in full mode the columns are stored
      // under a null catalog, schema and table.
      synchronized (cache.getWriteLock("COLUMNS", catalog, schema, tableName)) {
        if (nodeMissing) {
          cache.addNode(liveCatalogName, liveSchemaName, liveTableName, "TABLE", "COLUMNS");
        }
        cache.writeColumns(liveCatalogName, liveSchemaName, liveTableName, liveColumns);
        this.logCacheResult("Inserted column schema into MetaCache: [{0}] Success: {1} results", tableName, liveColumns);
      }
    }
    // This runs outside every lock: in full mode liveColumns holds the columns of all tables, so
    // the requested table is read back from the cache and narrowed by name. An EvaluationException
    // from this read is not caught.
    if (shouldLoadAllColumns) {
      liveColumns = cache.readColumns(catalog, schema, tableName);
      if (!StringUtil2.isNullOrEmpty(columnName)) {
        liveColumns = this.filterColumnsByName(liveColumns, columnName);
      }
    }
    return liveColumns;
  }

  /**
   * Same fallback shape as the others, except that a cached hit is narrowed by column name here
   * and full mode widens the live keys as in getColumns.
   */
  private ColumnInfo[] retrieveColumnsFallback(String catalog, String schema, String tableName, String columnName) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("COLUMNS", catalog, schema, tableName)) {
        ColumnInfo[] cachedInfos = cache.readColumns(catalog, schema, tableName);
        if (cachedInfos != null) {
          if (!StringUtil2.isNullOrEmpty(columnName)) {
            cachedInfos = this.filterColumnsByName(cachedInfos, columnName);
          }

          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        String liveCatalogName = catalog;
        String liveSchemaName = schema;
        String liveTableName = tableName;
        boolean shouldLoadAllColumns = this.containsFullMetadataOption("Columns");
        if (shouldLoadAllColumns) {
          liveCatalogName = null;
          liveSchemaName = null;
          liveTableName = null;
        }

        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          ColumnInfo[] liveInfos = this.source.getColumns(liveCatalogName, liveSchemaName, liveTableName, columnName);
          // Without full mode, a named-column request is answered from the live result, narrowed
          // by name again, and nothing is written.
          if (!shouldLoadAllColumns && !StringUtil2.isNullOrEmpty(columnName)) {
            return this.filterColumnsByName(liveInfos, columnName);
          }
          synchronized (cache.getWriteLock("TABLE", null, null, null)) {
            cache.addNode(liveCatalogName, liveSchemaName, liveTableName, "TABLE", "COLUMNS");
            cache.writeColumns(liveCatalogName, liveSchemaName, liveTableName, liveInfos);
          }

          // In full-metadata mode the whole fetched set is written first, and the requested table
          // is then read back from the cache and narrowed to the column name.
          if (shouldLoadAllColumns) {
            liveInfos = cache.readColumns(catalog, schema, tableName);
            if (!StringUtil2.isNullOrEmpty(columnName)) {
              liveInfos = this.filterColumnsByName(liveInfos, columnName);
            }
          }

          return liveInfos;
        }
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, keyed by catalog, schema and table, with a missing node
   * linked as INDEXES under TABLE; the keys are used exactly as given, with none of the widening
   * done for tables and columns.
   */
  @Override
  public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
    if (!this.cacheSettings.cacheIndexes) {
      return this.source.getIndexes(catalog, schema, table);
    }
    MetadataCache cache = this.cache;
    IndexInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readIndexes(catalog, schema, table);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveIndexesFallback(catalog, schema, table);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("INDEXES", catalog, schema, table)) {
      try {
        infos = cache.readIndexes(catalog, schema, table);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readIndexes(catalog, schema, table);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", table, infos);
        return infos;
      }
      IndexInfo[] indexes = this.source.getIndexes(catalog, schema, table);
      this.logCacheResult("Retrieved indexes schema from LiveServer: [{0}] Success: {1} results", table, indexes);
      synchronized (cache.getWriteLock("INDEXES", catalog, schema, table)) {
        if (nodeMissing) {
          cache.addNode(catalog, schema, table, "TABLE", "INDEXES");
        }
        cache.writeIndexes(catalog, schema, table, indexes);
        this.logCacheResult("Inserted indexes schema into MetaCache: [{0}] Success: {1} results", table, indexes);
      }
      return indexes;
    }
  }

  /**
   * Mirrors retrieveCatalogsFallback for one table's indexes; a still-missing node is fetched
   * live, linked as INDEXES under TABLE, and written.
   */
  private IndexInfo[] retrieveIndexesFallback(String catalog, String schema, String table) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("INDEXES", catalog, schema, table)) {
        IndexInfo[] cachedInfos = cache.readIndexes(catalog, schema, table);
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        IndexInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          liveInfos = this.source.getIndexes(catalog, schema, table);
          synchronized (cache.getWriteLock("TABLE", null, null, null)) {
            cache.addNode(catalog, schema, table, "TABLE", "INDEXES");
            cache.writeIndexes(catalog, schema, table, liveInfos);
          }
        }

        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, keyed by catalog, schema and procedure, under the
   * PROCEDURE lock name, with a missing node linked as PROCEDURE under SCHEMA.
   */
  @Override
  public SpInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    if (!this.cacheSettings.cacheProcedures) {
      return this.source.getProcedures(catalog, schema, procedure);
    }
    MetadataCache cache = this.cache;
    SpInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readProcedures(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveProceduresFallback(catalog, schema, procedure);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("PROCEDURE", catalog, schema, procedure)) {
      try {
        infos = cache.readProcedures(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readProcedures(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
        return infos;
      }
      SpInfo[] procedures = this.source.getProcedures(catalog, schema, procedure);
      this.logCacheResult("Retrieved procedure schema from LiveServer: [{0}] Success: {1} results", procedure, procedures);
      synchronized (cache.getWriteLock("PROCEDURE", catalog, schema, procedure)) {
        if (nodeMissing) {
          cache.addNode(catalog, schema, procedure, "SCHEMA", "PROCEDURE");
        }
        cache.writeProcedures(catalog, schema, procedure, procedures);
        this.logCacheResult("Inserted procedure schema into MetaCache: [{0}] Success: {1} results", procedure, procedures);
      }
      return procedures;
    }
  }

  /**
   * Mirrors retrieveCatalogsFallback for procedures, writing the live result under the same three
   * keys it was asked for.
   */
  private SpInfo[] retrieveProceduresFallback(String catalog, String schema, String procedure) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("PROCEDURE", catalog, schema, procedure)) {
        SpInfo[] cachedInfos = cache.readProcedures(catalog, schema, procedure);
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        SpInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          liveInfos = this.source.getProcedures(catalog, schema, procedure);
          synchronized (cache.getWriteLock("PROCEDURE", null, null, null)) {
            cache.addNode(catalog, schema, procedure, "SCHEMA", "PROCEDURE");
            cache.writeProcedures(catalog, schema, procedure, liveInfos);
          }
        }

        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, under the PARAMETERS lock name, with a missing node
   * linked as PARAMETERS under PROCEDURE.
   */
  @Override
  public SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    if (!this.cacheSettings.cacheProcedureParameters) {
      return this.source.getProcedureParameters(catalog, schema, procedure);
    }
    MetadataCache cache = this.cache;
    SpParameterInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readProcedureParameters(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveProcedureParametersFallback(catalog, schema, procedure);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("PARAMETERS", catalog, schema, procedure)) {
      try {
        infos = cache.readProcedureParameters(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readProcedureParameters(catalog, schema, procedure);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", procedure, infos);
        return infos;
      }
      SpParameterInfo[] procedureParameters = this.source.getProcedureParameters(catalog, schema, procedure);
      this.logCacheResult("Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results", procedure,
          procedureParameters);
      synchronized (cache.getWriteLock("PARAMETERS", catalog, schema, procedure)) {
        if (nodeMissing) {
          cache.addNode(catalog, schema, procedure, "PROCEDURE", "PARAMETERS");
        }
        cache.writeProcedureParameters(catalog, schema, procedure, procedureParameters);
        this.logCacheResult("Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results", procedure,
            procedureParameters);
      }
      return procedureParameters;
    }
  }

  /**
   * Same fallback shape as the others, but the re-read, the live fetch, the node creation and the
   * write all run without taking any cache lock.
   */
  private SpParameterInfo[] retrieveProcedureParametersFallback(String catalog, String schema, String procedure) throws Exception {
    MetadataCache cache = this.cache;

    try {
      SpParameterInfo[] cachedInfos = cache.readProcedureParameters(catalog, schema, procedure);
      if (cachedInfos == null) {
        return null;
      } else {
        return cachedInfos;
      }
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        SpParameterInfo[] liveInfos = this.source.getProcedureParameters(catalog, schema, procedure);
        cache.addNode(catalog, schema, procedure, "PROCEDURE", "PARAMETERS");
        cache.writeProcedureParameters(catalog, schema, procedure, liveInfos);
        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, under the FUNCTION lock name, with a missing node linked
   * as FUNCTION under SCHEMA.
   */
  @Override
  public SpInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
    if (!this.cacheSettings.cacheFunctions) {
      return this.source.getFunctions(catalog, schema, function);
    }
    MetadataCache cache = this.cache;
    SpInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readFunctions(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveFunctionsFallback(catalog, schema, function);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved function schema from MetaCache: [{0}] Success: {1} results", function, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("FUNCTION", catalog, schema, function)) {
      try {
        infos = cache.readFunctions(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved function schema from MetaCache: [{0}] Success: {1} results", function, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readFunctions(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved function schema from MetaCache: [{0}] Success: {1} results", function, infos);
        return infos;
      }
      SpInfo[] functions = this.source.getFunctions(catalog, schema, function);
      this.logCacheResult("Retrieved function schema from LiveServer: [{0}] Success: {1} results", function, functions);
      synchronized (cache.getWriteLock("FUNCTION", catalog, schema, function)) {
        if (nodeMissing) {
          cache.addNode(catalog, schema, function, "SCHEMA", "FUNCTION");
        }
        cache.writeFunctions(catalog, schema, function, functions);
        this.logCacheResult("Inserted function schema into MetaCache: [{0}] Success: {1} results", function, functions);
      }
      return functions;
    }
  }

  /**
   * Mirrors retrieveCatalogsFallback for functions, keyed by catalog, schema and function name.
   */
  private SpInfo[] retrieveFunctionsFallback(String catalog, String schema, String function) throws Exception {
    MetadataCache cache = this.cache;

    try {
      synchronized (cache.getReadLock("FUNCTION", catalog, schema, function)) {
        SpInfo[] cachedInfos = cache.readFunctions(catalog, schema, function);
        if (cachedInfos != null) {
          return cachedInfos;
        }
      }

      return null;
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        SpInfo[] liveInfos;
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
          liveInfos = this.source.getFunctions(catalog, schema, function);
          synchronized (cache.getWriteLock("FUNCTION", null, null, null)) {
            cache.addNode(catalog, schema, function, "SCHEMA", "FUNCTION");
            cache.writeFunctions(catalog, schema, function, liveInfos);
          }
        }

        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Same three-step path as getCatalogs, under the FUNC_PARAMETERS lock name, with a missing node
   * linked as FUNC_PARAMETERS under FUNCTION.
   */
  @Override
  public SpParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception {
    if (!this.cacheSettings.cacheFunctionParameters) {
      return this.source.getFunctionParameters(catalog, schema, function);
    }
    MetadataCache cache = this.cache;
    SpParameterInfo[] infos = null;
    if (hasCacheFlag(cache, CacheOptions.OPTIMISTIC_READ)) {
      try {
        infos = cache.readFunctionParameters(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        infos = this.retrieveFunctionParametersFallback(catalog, schema, function);
      }
      if (infos != null) {
        this.logCacheResult("Retrieved function parameters schema from MetaCache: [{0}] Success: {1} results", function, infos);
        return infos;
      }
    }
    synchronized (cache.getReadLock("FUNC_PARAMETERS", catalog, schema, function)) {
      try {
        infos = cache.readFunctionParameters(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
      }
    }
    if (infos != null) {
      this.logCacheResult("Retrieved function parameters schema from MetaCache: [{0}] Success: {1} results", function, infos);
      return infos;
    }
    synchronized (cache.getReadLock("ROOT", null, null, null)) {
      boolean nodeMissing = false;
      try {
        infos = cache.readFunctionParameters(catalog, schema, function);
      } catch (EvaluationException ex) {
        if (!CacheErrorHandler.isMissingNode(ex)) {
          throw ex;
        }
        nodeMissing = true;
      }
      if (infos != null) {
        this.logCacheResult("Retrieved function parameters schema from MetaCache: [{0}] Success: {1} results", function, infos);
        return infos;
      }
      SpParameterInfo[] functionParameters = this.source.getFunctionParameters(catalog, schema, function);
      this.logCacheResult("Retrieved function parameters schema from LiveServer: [{0}] Success: {1} results", function,
          functionParameters);
      synchronized (cache.getWriteLock("FUNC_PARAMETERS", catalog, schema, function)) {
        if (nodeMissing) {
          cache.addNode(catalog, schema, function, "FUNCTION", "FUNC_PARAMETERS");
        }
        cache.writeFunctionParameters(catalog, schema, function, functionParameters);
        this.logCacheResult("Inserted function parameters schema into MetaCache: [{0}] Success: {1} results", function,
            functionParameters);
      }
      return functionParameters;
    }
  }

  /**
   * Like retrieveProcedureParametersFallback, the re-read, the live fetch and the write all run
   * without taking any cache lock.
   */
  private SpParameterInfo[] retrieveFunctionParametersFallback(String catalog, String schema, String function) throws Exception {
    MetadataCache cache = this.cache;

    try {
      SpParameterInfo[] cachedInfos = cache.readFunctionParameters(catalog, schema, function);
      if (cachedInfos == null) {
        return null;
      } else {
        return cachedInfos;
      }
    } catch (EvaluationException ex) {
      if (CacheErrorHandler.isMissingNode(ex)) {
        SpParameterInfo[] liveInfos = this.source.getFunctionParameters(catalog, schema, function);
        cache.addNode(catalog, schema, function, "FUNCTION", "FUNC_PARAMETERS");
        cache.writeFunctionParameters(catalog, schema, function, liveInfos);
        return liveInfos;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Must succeed before any cached lookup runs, because it sets both the cache and tableTypes.
   */
  @Override
  public void connect() throws Exception {
    // Without a source nothing could be fetched on a miss, so this fails before any cache is
    // built.
    if (this.source == null) {
      throw ErrorFactory.create(ErrorSource.METADATA, "There is no source DataContext!");
    } else {
      try {
        // Read before the cache is built; tableTypeCode treats a null value here as having no
        // extension.
        this.tableTypes = (ITableTypeExtension) this.config.getService(ITableTypeExtension.class);
        MetadataCacheBuilder cacheBuilder = new MetadataCacheBuilder();
        // Build, then open; if open throws, the cache field is already set, so a later close still
        // tries to close it.
        this.cache = cacheBuilder.build(this.config);
        this.cache.open();
      } catch (Exception ex) {
        // The failure is logged at level 1 under an error category with a fixed code when a logger
        // exists, then rethrown unchanged so the caller still sees it.
        ILogger logger = this.config.getLogger();
        if (logger != null) {
          logger.log(1, LogCategory.ERROR.withCode("MetadataCacheContext"), StringUtil2.getErrorMessage(ex));
        }

        throw ex;
      }
    }
  }

  /**
   * Does nothing when connect never built a cache; this method closes only the cache, not the
   * source.
   */
  @Override
  public void close() throws Exception {
    if (this.cache != null) {
      this.cache.close();
    }

  }

  /**
   * Static, so it can be evaluated from settings alone; the constructor calls it once with the
   * connection context.
   */
  public static CacheSettings buildCacheSettings(ConnectionSettings settings) {
    CacheSettings newSettings = new CacheSettings();
    // Catalog caching follows the Schemas setting and schema caching copies it, so one switch
    // covers both; in the same way, tables and views share the Tables setting.
    newSettings.cacheCatalogs = isCachingEnabled(MetadataKind.Schemas, settings);
    newSettings.cacheSchemas = newSettings.cacheCatalogs;
    newSettings.cacheViews = isCachingEnabled(MetadataKind.Tables, settings);
    newSettings.cacheTables = newSettings.cacheViews;
    newSettings.cacheColumns = isCachingEnabled(MetadataKind.Columns, settings);
    newSettings.cacheProcedures = isCachingEnabled(MetadataKind.Procedures, settings);
    newSettings.cacheFunctions = isCachingEnabled(MetadataKind.Functions, settings);
    newSettings.cacheProcedureParameters = isCachingEnabled(MetadataKind.SpParameters, settings);
    newSettings.cacheFunctionParameters = isCachingEnabled(MetadataKind.FunctionParameters, settings);
    newSettings.cacheIndexes = isCachingEnabled(MetadataKind.Indexes, settings);
    return newSettings;
  }

  /**
   * Resolves one kind's caching switch from connection properties, falling back to the matching
   * option, which itself defaults to true.
   */
  private static boolean isCachingEnabled(MetadataKind target, ConnectionSettings settings) {
    switch (target) {
    case Catalogs:
    case Schemas:
      // For schemas, tables and indexes the singular property wins over the plural one, which wins
      // over the option. For example, cachemetadataschema=false with cachemetadataschemas=true
      // gives false, and both empty gives the CacheMetadataSchemas option.
      String schemaProp = settings.getConnectionProperty("cachemetadataschema");
      String schemasProp = settings.getConnectionProperty("cachemetadataschemas");
      boolean cacheSchemasOption = settings.getBooleanOption(DbOptions.CacheMetadataSchemas, true);

      try {
        if (!StringUtil2.isNullOrEmpty(schemaProp)) {
          return StringUtil2.toBoolean(schemaProp, cacheSchemasOption);
        } else {
          return StringUtil2.isNullOrEmpty(schemasProp) ? cacheSchemasOption : StringUtil2.toBoolean(schemasProp, cacheSchemasOption);
        }
      } catch (Exception ex) {
        // If toBoolean throws, the option value is used instead of failing.
        return cacheSchemasOption;
      }
    case Tables:
      String tableProp = settings.getConnectionProperty("cachemetadatatable");
      String tablesProp = settings.getConnectionProperty("cachemetadatatables");
      boolean cacheTablesOption = settings.getBooleanOption(DbOptions.CacheMetadataTables, true);

      try {
        if (!StringUtil2.isNullOrEmpty(tableProp)) {
          return StringUtil2.toBoolean(tableProp, cacheTablesOption);
        } else {
          return StringUtil2.isNullOrEmpty(tablesProp) ? cacheTablesOption : StringUtil2.toBoolean(tablesProp, cacheTablesOption);
        }
      } catch (Exception ex) {
        return cacheTablesOption;
      }
    case Columns:
      // The remaining kinds read a single boolean property, with the matching option as its
      // default.
      return settings.getBooleanProperty("cachemetadatatablecolumns", settings.getBooleanOption(DbOptions.CacheMetadataTableColumns, true));
    case Procedures:
      return settings.getBooleanProperty("cachemetadataprocedures", settings.getBooleanOption(DbOptions.CacheMetadataProcedures, true));
    case SpParameters:
      return settings.getBooleanProperty("cachemetadataprocedureparameters", settings.getBooleanOption(DbOptions.CacheMetadataProcedureParameters, true));
    case Functions:
      return settings.getBooleanProperty("cachemetadatafunctions", settings.getBooleanOption(DbOptions.CacheMetadataFunctions, true));
    case FunctionParameters:
      return settings.getBooleanProperty("cachemetadatafunctionparameters", settings.getBooleanOption(DbOptions.CacheMetadataFunctionParameters, true));
    case Indexes:
      String indexProp = settings.getConnectionProperty("cachemetadataindex");
      String indexesProp = settings.getConnectionProperty("cachemetadataindexes");
      boolean cacheIndexOption = settings.getBooleanOption(DbOptions.CacheMetadataIndex, true);

      try {
        if (!StringUtil2.isNullOrEmpty(indexProp)) {
          return StringUtil2.toBoolean(indexProp, cacheIndexOption);
        } else {
          return StringUtil2.isNullOrEmpty(indexesProp) ? cacheIndexOption : StringUtil2.toBoolean(indexesProp, cacheIndexOption);
        }
      } catch (Exception ex) {
        return cacheIndexOption;
      }
    default:
      // Any kind without a case above reports caching as off.
      return false;
    }
  }

  /**
   * True when any bit of the mask is set in the cache's options; for example, options 6 (binary
   * 110) with mask 2 gives true, and with mask 1 gives false.
   */
  private static boolean hasCacheFlag(MetadataCache cache, long value) {
    return (cache.getOptions() & value) != 0L;
  }

  /**
   * Reads one configured value per kind through CacheConfigReader into a new CacheTableNames,
   * eight reads in all; procedure parameters use the key SPParameters.
   */
  public static CacheTableNames buildCacheTableNames(ConnectionSettings settings) {
    CacheTableNames names = new CacheTableNames();
    names.catalogs = CacheConfigReader.read(settings, "Catalogs");
    names.schemas = CacheConfigReader.read(settings, "Schemas");
    names.tables = CacheConfigReader.read(settings, "Tables");
    names.views = CacheConfigReader.read(settings, "Views");
    names.columns = CacheConfigReader.read(settings, "Columns");
    names.procedures = CacheConfigReader.read(settings, "Procedures");
    names.procedureParameters = CacheConfigReader.read(settings, "SPParameters");
    names.indexes = CacheConfigReader.read(settings, "Indexes");
    return names;
  }

  /**
   * Delegates to NamedLookupPolicy with the config and a kind name; getTables and getColumns treat
   * true as a signal to fetch everything and cache it under null keys.
   */
  protected boolean containsFullMetadataOption(String tableName) {
    return NamedLookupPolicy.usesNamedLookup(this.config, tableName);
  }

  /**
   * Maps a table type to T or V. With an extension, any type listed by it is T and everything else
   * is V; without one, only TABLE in any case is T, so VIEW and SYSTEM TABLE both give V.
   */
  protected String tableTypeCode(String tableType) {
    if (this.tableTypes != null) {
      return StringUtil2.indexOf(this.tableTypes.getTableTypes(), tableType) > -1 ? "T" : "V";
    } else {
      return StringUtil2.equalsIgnoreCase("TABLE", tableType) ? "T" : "V";
    }
  }

  /**
   * Keeps, in input order, the columns whose name equals columnName ignoring case, so ID matches
   * id; no match gives an empty array.
   */
  private ColumnInfo[] filterColumnsByName(ColumnInfo[] input, String columnName) {
    ColumnList results = new ColumnList();

    for (int i = 0; i < input.length; ++i) {
      ColumnInfo column = input[i];
      if (StringUtil2.equalsIgnoreCase(columnName, column.getColumnName())) {
        results.add(column);
      }
    }

    return results.toArray();
  }

  /**
   * Builds and writes the message only when a logger exists and level 2 is enabled for METADATA; a
   * null array counts as 0, so it logs Success: 0 results.
   */
  private void logCacheResult(String format, IExtraInfo[] infos) {
    ILogger logger = this.config.getLogger();
    if (logger != null && logger.isEnabled(2, LogCategory.METADATA)) {
      int count = infos == null ? 0 : infos.length;
      String message = MessageFormatter.format(format, Integer.valueOf(count));
      this.config.log(2, LogCategory.METADATA, message);
    }
  }

  /**
   * {0} gets the name, with null shown as <NULL>, and {1} the count; for example, a null name with
   * 3 results gives [<NULL>] Success: 3 results.
   */
  private void logCacheResult(String format, String name, IExtraInfo[] infos) {
    ILogger logger = this.config.getLogger();
    if (logger != null && logger.isEnabled(2, LogCategory.METADATA)) {
      String shownName = name == null ? "<NULL>" : name;
      int count = infos == null ? 0 : infos.length;
      String message = MessageFormatter.format(format, shownName, Integer.valueOf(count));
      this.config.log(2, LogCategory.METADATA, message);
    }
  }

  /**
   * Form used by getTables, with {0} the table name, {1} the type and {2} the count; a null name
   * or type shows as <NULL>.
   */
  private void logCacheResult(String format, String name, String tableType, IExtraInfo[] infos) {
    ILogger logger = this.config.getLogger();
    if (logger != null && logger.isEnabled(2, LogCategory.METADATA)) {
      String shownName = name == null ? "<NULL>" : name;
      String shownType = tableType == null ? "<NULL>" : tableType;
      int count = infos == null ? 0 : infos.length;
      String message = MessageFormatter.format(format, shownName, shownType, Integer.valueOf(count));
      this.config.log(2, LogCategory.METADATA, message);
    }
  }
}
