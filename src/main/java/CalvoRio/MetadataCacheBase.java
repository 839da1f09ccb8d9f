package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.ILogger;
import cdata.sql.IndexInfo;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A store of catalog, schema, table, column, index, procedure and function metadata. The get
 * methods return what is stored, an empty array for a list stored as empty, and null when nothing
 * is stored; the set methods replace what is stored. MetadataCacheDataAccess reads and writes
 * through the read and write methods, which are the get and set methods under its names.
 */
abstract class MetadataCacheBase {
   /** The connection the cache is made for; set before a subclass's field initializers run. */
   protected final ConnectionSettings context;
   protected ILogger logger;
   /** Every table type the connection knows, tables and views: the types read when none is given. */
   protected Collection<String> tableTypes;
   /** The table types that are tables rather than views. */
   protected String[] tableTypeNames;
   /** The cache database, as the cacheconnection property names it. */
   protected Object dataSource;
   /** The CacheOptions bits, from DbOptions.PreferredCacheOptions. */
   protected long cacheOptions;

   protected MetadataCacheBase(ConnectionSettings context) {
      this.context = context;
   }

   /**
    * Reads the logger, the table types and the options from the connection.
    */
   public void initialize() throws Exception {
      this.logger = context.getLogger();
      ConnectionContext.TypeFilters filters = ((ConnectionContext) context).typeFilters();
      this.tableTypeNames = filters.getTableTypes();
      this.tableTypes = new ArrayList<String>(Arrays.asList(filters.getTableTypes()));
      this.tableTypes.addAll(Arrays.asList(filters.getViewTypes()));
      this.cacheOptions = context.getOption(DbOptions.PreferredCacheOptions, 0);
      this.dataSource = context.getConnectionProperty("cacheconnection");
   }

   /**
    * A catalog or schema name as entries are keyed by: an empty name is no name.
    */
   protected String normalizeCatalog(String catalog) {
      return StringUtil2.isNullOrEmpty(catalog) ? null : catalog;
   }

   protected String normalizeSchema(String schema) {
      return StringUtil2.isNullOrEmpty(schema) ? null : schema;
   }

   public abstract void close() throws Exception;

   public abstract long getCacheVersion();

   public abstract void clearCache(String catalog, String schema, String table, String target, String object) throws Exception;

   public abstract void clearAll() throws Exception;

   public abstract CatalogInfo[] getCatalogs() throws Exception;

   public abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

   public abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

   public abstract SpInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

   public abstract SpInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

   public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

   public abstract SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

   public abstract SpParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception;

   public abstract IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

   public abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

   public abstract ForeignKeyInfo[] getForeignKeys(String pkCatalog, String pkSchema, String pkTable, int direction) throws Exception;

   public abstract void setCatalogs(CatalogInfo[] catalogs) throws Exception;

   public abstract void setSchemas(String catalog, SchemaInfo[] schemas) throws Exception;

   public abstract void setTables(String catalog, String schema, String table, String[] types, TableInfo[] infos) throws Exception;

   public abstract void setProcedures(String catalog, String schema, String procedure, SpInfo[] infos) throws Exception;

   public abstract void setFunctions(String catalog, String schema, String function, SpInfo[] infos) throws Exception;

   public abstract void setColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception;

   public abstract void setProcedureParameters(String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception;

   public abstract void setFunctionParameters(String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception;

   public abstract void setIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception;

   public abstract void setPrimaryKeys(String catalog, String schema, String table, PrimaryKeyInfo[] primaryKeys) throws Exception;

   public abstract void setForeignKeys(String pkCatalog, String pkSchema, String pkTable, int direction, ForeignKeyInfo[] foreignKeys) throws Exception;

   /**
    * The lock of the entry of this object type and keys that readers hold.
    */
   public abstract Object getReadCacheValue(String objectType, String key1, String key2, String key3) throws Exception;

   /**
    * The lock of the entry of this object type and keys that writers hold.
    */
   public abstract Object getWriteCacheValue(String objectType, String key1, String key2, String key3) throws Exception;

   /**
    * Stores one table unless it is stored already.
    */
   public abstract void cacheTable(TableInfo tableInfo) throws Exception;

   /**
    * Stores the columns of one table unless some are stored already.
    */
   public abstract void cacheColumns(SqlTable table, ColumnInfo[] columns) throws Exception;

   // ---- Under the names MetadataCacheDataAccess uses ----

   public void open() throws Exception {
      initialize();
   }

   public long getOptions() {
      return cacheOptions;
   }

   public Object getReadLock(String objectType, String key1, String key2, String key3) throws Exception {
      return getReadCacheValue(objectType, key1, key2, key3);
   }

   public Object getWriteLock(String objectType, String key1, String key2, String key3) throws Exception {
      return getWriteCacheValue(objectType, key1, key2, key3);
   }

   /**
    * Makes room for an entry that is missing or expired. The store keeps entries only, and a write
    * replaces the entry it writes, so there is nothing to add.
    */
   public void addNode(String catalog, String schema, String table, String target, String object) throws Exception {
   }

   public CatalogInfo[] readCatalogs() throws Exception {
      return getCatalogs();
   }

   public SchemaInfo[] readSchemas(String catalog) throws Exception {
      return getSchemas(catalog);
   }

   public TableInfo[] readTables(String catalog, String schema, String table, String[] types) throws Exception {
      return getTables(catalog, schema, table, types);
   }

   public ColumnInfo[] readColumns(String catalog, String schema, String table) throws Exception {
      return getColumns(catalog, schema, table);
   }

   public IndexInfo[] readIndexes(String catalog, String schema, String table) throws Exception {
      return getIndexes(catalog, schema, table);
   }

   public SpInfo[] readProcedures(String catalog, String schema, String procedure) throws Exception {
      return getProcedures(catalog, schema, procedure);
   }

   public SpInfo[] readFunctions(String catalog, String schema, String function) throws Exception {
      return getFunctions(catalog, schema, function);
   }

   public SpParameterInfo[] readProcedureParameters(String catalog, String schema, String procedure) throws Exception {
      return getProcedureParameters(catalog, schema, procedure);
   }

   public SpParameterInfo[] readFunctionParameters(String catalog, String schema, String function) throws Exception {
      return getFunctionParameters(catalog, schema, function);
   }

   public void writeCatalogs(CatalogInfo[] catalogs) throws Exception {
      setCatalogs(catalogs);
   }

   public void writeSchemas(String catalog, SchemaInfo[] schemas) throws Exception {
      setSchemas(catalog, schemas);
   }

   public void writeTables(String catalog, String schema, String table, String[] types, TableInfo[] infos) throws Exception {
      setTables(catalog, schema, table, types, infos);
   }

   public void writeColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
      setColumns(catalog, schema, table, columns);
   }

   public void writeIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
      setIndexes(catalog, schema, table, indexes);
   }

   public void writeProcedures(String catalog, String schema, String procedure, SpInfo[] infos) throws Exception {
      setProcedures(catalog, schema, procedure, infos);
   }

   public void writeFunctions(String catalog, String schema, String function, SpInfo[] infos) throws Exception {
      setFunctions(catalog, schema, function, infos);
   }

   public void writeProcedureParameters(String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception {
      setProcedureParameters(catalog, schema, procedure, parameters);
   }

   public void writeFunctionParameters(String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
      setFunctionParameters(catalog, schema, function, parameters);
   }
}
