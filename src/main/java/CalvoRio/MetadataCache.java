/*
 * Keeps database metadata (catalogs, schemas, tables, procedures, functions, columns, procedure
 * and function parameters, indexes) in six tables of a cache database, reached through connections
 * opened from the shared context. Each getter first reads rows from the matching table and, when
 * none come back, reads a status row whose value tells it how to answer: "E" gives an empty array,
 * and a missing row gives null so the caller knows nothing is cached. Each setter works in one
 * transaction: it deletes the old rows, batch-inserts the new ones, rewrites the status rows, then
 * commits, or rolls back and rethrows. initialize must run before any other call, because it
 * builds cacheId, which initCaches needs to get the read and write cache handles whose lock
 * objects guard every query.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IRealDbDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Two connection modes are chosen by poolingEnabled. With pooling off, one read and one write
 * connection are opened lazily and kept until close. With pooling on, every operation opens its
 * own connection and disconnects it when done. Readers synchronize on the object from getReadLock
 * and writers on the one from getWriteLock, so the kept connections are not used by two threads of
 * the same kind at once.
 */
final class MetadataCache extends MetadataCacheBase {

    /**
     * Static, so every instance in the process goes through the same manager; handles are acquired
     * and released by cacheId in initCaches and close.
     */
    private static CacheManager cacheManager = new CacheManager();

    /**
     * Each field wraps one cache table named in the constructor and builds the queries and parsers
     * for it. All six are final and created before initialize, which hands them to ensureTables.
     */
    private final StatusTable statusTable;
    private final ObjectTable objectTable;
    private final ColumnTable columnTable;
    private final SpParamTable spParamTable;
    /**
     * The same type as spParamTable, but it points at the funcparams table, so procedure and
     * function parameters are kept apart.
     */
    private final SpParamTable funcParamTable;
    private final IndexTable indexTable;

    /**
     * Guards only the lazy creation of readCache and writeCache in initCaches; it does not
     * serialize queries.
     */
    private final Object lock = new Object();
    /**
     * Java runs field initializers after the superclass constructor returns, so context must
     * already be set by MetadataCacheBase when these two properties are read; they are then used
     * by the constructor to qualify every cache table.
     */
    private String cacheCatalog = context.getConnectionProperty("cachecatalog");
    private String cacheSchema = context.getConnectionProperty("cacheschema");
    /**
     * Used only when pooling is off: opened on first use by openReadAccess and kept until close
     * disconnects it.
     */
    private IRealDbDataAccess readAccess;
    /**
     * The kept write connection when pooling is off; it has auto-commit turned off, so each setter
     * must end with commitTransaction or rollbackTransaction.
     */
    private IRealDbDataAccess writeAccess;
    /**
     * Handles from cacheManager; initCaches fills them and close releases them and sets them back
     * to null.
     */
    private CacheHandle readCache;
    private CacheHandle writeCache;
    /**
     * Identifies this cache configuration to cacheManager; it stays null until initialize builds
     * it from the connection settings.
     */
    protected String cacheId;
    /**
     * Defaults to false, which selects the kept-connection mode.
     */
    private boolean poolingEnabled = context.getBooleanProperty("CacheDbHasPoolingEnabled", false);

    /**
     * Builds the six table names with an optional prefix in the configured cache catalog and
     * schema; no connection is opened here.
     */
    public MetadataCache(ConnectionSettings connectionSettings, String tablePrefix) {
        super(connectionSettings);
        // A blank prefix adds nothing; a prefix "abc" gives names such as
        // "abc_sys_metadata_status".
        String name = StringUtil2.isBlank(tablePrefix) ? "" : tablePrefix + "_";
        statusTable = new StatusTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_status").build());
        columnTable = new ColumnTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_columns").build());
        objectTable = new ObjectTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_objects").build());
        indexTable = new IndexTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_indexes").build());
        spParamTable = new SpParamTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_spparams").build());
        funcParamTable = new SpParamTable(SqlTable.createBuilder(cacheCatalog, cacheSchema, name + "sys_metadata_funcparams").build());
        readAccess = null;
        writeAccess = null;
    }

    /**
     * With pooling on, each call opens and connects a fresh read connection and sets its
     * retrieve-columns option to 0. With pooling off, it returns the kept connection, connecting
     * it on the first call. Every caller hands the result back through releaseAccess in a finally
     * block, so pooled connections are closed after each operation.
     */
    private IRealDbDataAccess openReadAccess() throws Exception {
        IRealDbDataAccess access;
        if (poolingEnabled) {
            access = context.openDataAccess(true);
            access.connect();
            access.setRetrieveColumnsOptions(0);
        } else {
            // Only reached under the read lock in the shown callers, so two threads of this
            // instance do not both create the kept connection.
            if (readAccess == null) {
                readAccess = context.openDataAccess(true);
                readAccess.connect();
            }
            access = readAccess;
        }
        return access;
    }

    /**
     * Disconnects only in pooling mode; the kept read connection has to stay open for later calls
     * and is closed only in close.
     */
    private void releaseAccess(IRealDbDataAccess access) throws Exception {
        if (poolingEnabled) {
            access.disconnect();
        }
    }

    /**
     * Same pattern as openReadAccess, but every connection comes from openWriteConnection, so a
     * write connection always supports transactions and has auto-commit off.
     */
    private IRealDbDataAccess openWriteAccess() throws Exception {
        IRealDbDataAccess access;
        if (poolingEnabled) {
            access = openWriteConnection();
        } else {
            if (writeAccess == null) {
                writeAccess = openWriteConnection();
            }
            access = writeAccess;
        }
        return access;
    }

    /**
     * Opens and connects a connection, requires transaction support and turns auto-commit off.
     * Each failure is wrapped in a METADATA exception with its own message. The flag is set only
     * right before the return, so the finally block disconnects a connection that opened but then
     * failed a later check.
     */
    private IRealDbDataAccess openWriteConnection() throws Exception {
        IRealDbDataAccess access = null;
        boolean sucessfull = false;
        try {
            try {
                access = context.openDataAccess(true);
                access.connect();
            } catch (Exception e) {
                throw ExceptionFactory.createWithCause(ErrorSource.METADATA, e, "Error while connect to the write realDb.", new Object[0]);
            }
            // Every setter relies on commit and rollback to make delete, insert and status changes
            // all-or-nothing, so a realDb without transactions is refused instead of being used
            // half-way.
            if (!access.getRealDbOptions().SupportTransaction) {
                String message = "The realDB doesn't support transaction! The metadata cache failed!";
                // logger comes from the base class and may be null, so every log call in this
                // class checks it first.
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, message);
                }
                throw ExceptionFactory.create(ErrorSource.METADATA, message);
            } else {
                try {
                    access.setAutoCommit(false);
                } catch (Exception e) {
                    throw ExceptionFactory.createWithCause(ErrorSource.METADATA, e, "Unable to disable the auto-commit feature.", new Object[0]);
                }
                sucessfull = true;
                return access;
            }
        } finally {
            // Runs on every exit; the connection is dropped only when something failed after it
            // was created, and kept when it is returned.
            if (!sucessfull) {
                if (access != null) {
                    access.disconnect();
                }
            }
        }
    }

    /**
     * Like releaseAccess; the kept write connection stays open and is closed only in close.
     */
    private void releaseWriteAccess(IRealDbDataAccess access) throws Exception {
        if (poolingEnabled) {
            access.disconnect();
        }
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        CacheIdBuilder cacheIdBuilder = new CacheIdBuilder();
        cacheIdBuilder.setSettings(((ConnectionContext)context).getSettings());
        this.cacheId = cacheIdBuilder.build();
        // Status comes first in this array; ensureTables checks and, if needed, creates the tables
        // one by one in this order.
        CacheTable[] tables = new CacheTable[]{statusTable, objectTable, columnTable, spParamTable, funcParamTable, indexTable};
        ensureTables(tables);
    }

    @Override
    public void close() throws Exception {
        if (poolingEnabled) {
            return;
        }
        if (readAccess != null) {
            // Disconnecting while holding the read lock waits for any reader of this instance that
            // is still using the kept connection.
            synchronized (getReadLock()) {
                readAccess.disconnect();
            }
        }
        if (writeAccess != null) {
            synchronized (getWriteLock()) {
                writeAccess.disconnect();
            }
        }
        // Each handle goes back to cacheManager by cacheId and the field is cleared, so a later
        // call to initCaches would acquire a new one.
        if (writeCache != null) {
            cacheManager.releaseWriteCache(cacheId);
            writeCache = null;
        }
        if (readCache != null) {
            cacheManager.releaseReadCache(cacheId);
            readCache = null;
        }
    }

    @Override
    public void clearCache(String catalog, String schema, String table, String target, String object) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                // Each drop query is closed in its own finally, so a failing drop still closes its
                // executor before the catch rolls back the drops that already ran.
                if (target.equals("ROOT")) {
                    query = statusTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    query = objectTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    query = columnTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    query = indexTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    query = spParamTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    query = funcParamTable.dropAllQuery();
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                } else if (target.equals("SCHEMA")) {
                    // The throw is inside the try, so it is logged, the transaction is rolled back
                    // and the exception is rethrown to the caller.
                    if (object == null) {
                        throw ExceptionFactory.create(ErrorSource.METADATA, "Not Support.");
                    }
                    // "*" is expanded to the two object names TABLE and VIEW; any other value is
                    // passed on as a single object name.
                    if (object.equals("*")) {
                        query = statusTable.selectStatusByObjects(catalog, schema, null, "SCHEMA", new String[]{"TABLE","VIEW"});
                    } else {
                        query = statusTable.selectStatusByObjects(catalog, schema, null, "SCHEMA", new String[]{object});
                    }
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                } else if (target.equals("TABLE")) {
                    if (object == null) {
                        throw ExceptionFactory.create(ErrorSource.METADATA, "Not Support.");
                    }
                    if (object.equals("*")) {
                        // Passing null arrays makes writeColumns and writeIndexes delete the rows
                        // for the table and run their status-table query, while skipping the
                        // status update that needs a non-null array.
                        writeColumns(access, catalog, schema, table, (ColumnInfo[])null);
                        writeIndexes(access, catalog, schema, table, (IndexInfo[])null);
                    } else if (object.equals("INDEXES")) {
                        writeIndexes(access, catalog, schema, table, (IndexInfo[])null);
                    } else if (object.equals("COLUMNS")) {
                        writeColumns(access, catalog, schema, table, (ColumnInfo[])null);
                    }
                }
                // Auto-commit is off on write connections, so nothing above is visible to other
                // connections until this commit.
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert IndexInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void clearAll() throws Exception {
        clearCache(null, null, null, "ROOT", "*");
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                QueryExecutor query = objectTable.selectCatalogs();
                CatalogInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = objectTable.readCatalogs(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                // When NamedLookupPolicy turns on named lookup for this kind, the status is read
                // with all keys null, from the same row that setCatalogs writes.
                if (NamedLookupPolicy.usesNamedLookup(context, "Catalogs")) {
                    status = lookupFirstStatus(access, "Catalogs", null, null);
                } else {
                    status = lookupStatus(access, null, null, null, "ROOT", "CATALOG");
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new CatalogInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "Schemas")) {
                    status = lookupFirstStatus(access, "Schemas", null, null);
                } else {
                    // The catalog is passed here without normalizing, while setSchemas writes the
                    // status under normalizeCatalog(catalog) when named lookup is off; the two
                    // match only when normalizeCatalog leaves the value as it is.
                    status = lookupStatus(access, catalog, null, null, "CATALOG", "SCHEMA");
                }
                if (status == null) {
                    return null;
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new SchemaInfo[0];
                }
                if (StringUtil2.statusIs("F", status)) {
                    QueryExecutor query = objectTable.selectSchemas(catalog);
                    try {
                        IResultSet reader = query.execute(access);
                        return objectTable.readSchemas(reader);
                    } finally {
                        query.close();
                    }
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String status = null;
                // Catalog and schema are normalized once, and these values are used both for the
                // status lookups and for the row query.
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                // A null types array means every type the base class lists in tableTypes;
                // setTables expands null the same way, so status rows written for all types are
                // found again here.
                if (types == null) {
                    types = tableTypes.toArray(new String[tableTypes.size()]);
                }
                // Example of the merge: types TABLE, VIEW, SYSTEM with statuses "F", no row, "E"
                // give "F", then null, then "E", so the last type decides. With "E" then "F" the
                // result is "F", and the rows are read.
                for (int i = 0; i < types.length; ++i) {
                    String s = lookupStatus(access, catalogName, schemaName, null, "SCHEMA", types[i]);
                    status = mergeStatus(status, s);
                }
                // No status for the scope. Without a table name there is nothing to answer with,
                // so null is returned. With a table name the rows are still queried, because
                // setTables and cacheTable store single tables without writing a status row.
                if (status == null) {
                    if (table == null) {
                        return null;
                    }
                    QueryExecutor query = objectTable.selectTables(catalogName, schemaName, table, types);
                    TableInfo[] infos;
                    try {
                        IResultSet reader = query.execute(access);
                        infos = objectTable.readTables(reader);
                    } finally {
                        query.close();
                    }
                    if (infos != null && infos.length > 0) {
                        return infos;
                    }
                    return null;
                }
                // "F" returns the query result as it is, which may be an empty array if rows were
                // removed after the status was set.
                if (StringUtil2.statusIs("F", status)) {
                    QueryExecutor query = objectTable.selectTables(catalogName, schemaName, table, types);
                    try {
                        IResultSet reader = query.execute(access);
                        return objectTable.readTables(reader);
                    } finally {
                        query.close();
                    }
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new TableInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public SpInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = objectTable.selectProcedures(catalogName, schemaName, procedure);
                SpInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = objectTable.readProcedures(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "Procedures")) {
                    status = lookupFirstStatus(access, "Procedures", null, null);
                } else {
                    status = lookupStatus(access, catalogName, schemaName, null, "SCHEMA", "PROCEDURE");
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new SpInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public SpInfo[] getFunctions(String catalog, String schema, String procedure) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = objectTable.selectFunctions(catalogName, schemaName, procedure);
                SpInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = objectTable.readFunctions(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "Functions")) {
                    status = lookupFirstStatus(access, "Functions", null, null);
                } else {
                    status = lookupStatus(access, catalogName, schemaName, null, "SCHEMA", "FUNCTION");
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new SpInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = columnTable.selectColumns(catalogName, schemaName, table);
                ColumnInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = columnTable.readColumns(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "Columns")) {
                    status = lookupFirstStatus(access, "Columns", null, null);
                } else {
                    // The table-level status row is keyed by catalog, schema and table, with
                    // target TABLE and object COLUMNS, the same key writeColumns uses when named
                    // lookup is off.
                    status = lookupStatus(access, catalogName, schemaName, table, "TABLE", "COLUMNS");
                }
                if (StringUtil2.statusIs("F", status)) {
                    return infos;
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new ColumnInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = spParamTable.createProcedureQuery(catalogName, schemaName, procedure);
                SpParameterInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = spParamTable.readParameters(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "SPParameters")) {
                    status = lookupFirstStatus(access, "SPParameters", null, null);
                } else {
                    status = lookupStatus(access, catalogName, schemaName, procedure, "PROCEDURE", "PROCEDUREPARAMETERS");
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new SpParameterInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = funcParamTable.createProcedureQuery(catalogName, schemaName, function);
                SpParameterInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = funcParamTable.readParameters(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status;
                if (NamedLookupPolicy.usesNamedLookup(context, "FunctionParameters")) {
                    status = lookupFirstStatus(access, "FunctionParameters", null, null);
                } else {
                    status = lookupStatus(access, catalogName, schemaName, function, "FUNCTION", "FUNCTIONPARAMETERS");
                }
                if (StringUtil2.statusIs("E", status)) {
                    return new SpParameterInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        synchronized (getReadLock()) {
            IRealDbDataAccess access = openReadAccess();
            try {
                String catalogName = normalizeCatalog(catalog);
                String schemaName = normalizeSchema(schema);
                QueryExecutor query = indexTable.selectIndexes(catalogName, schemaName, table);
                IndexInfo[] infos;
                try {
                    IResultSet reader = query.execute(access);
                    infos = indexTable.readIndexes(reader);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    return infos;
                }
                String status = lookupStatus(access, catalogName, schemaName, table, "TABLE", "INDEXES");
                if (StringUtil2.statusIs("E", status)) {
                    return new IndexInfo[0];
                }
                return null;
            } finally {
                releaseAccess(access);
            }
        }
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String pkCatalog, String pkSchema, String pkTable, int direction) throws Exception {
        return new ForeignKeyInfo[0];
    }

    @Override
    public void setCatalogs(CatalogInfo[] catalogs) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(objectTable.getTable());
                // Locking is best effort. Any exception, including a ClassCastException when the
                // connection is not an AbstractRealDbAccess, is swallowed and the write proceeds under
                // the transaction alone.
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e9) {
                }
                query = objectTable.deleteCatalogs();
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (catalogs != null && catalogs.length > 0) {
                    SqlParser parser = objectTable.getCatalogParser();
                    if (access instanceof IBatchOperationMgr) {
                        // The order and SQL types of p0 to p3 must match the statement that
                        // getCatalogParser returns; all four are created once and reused for every
                        // row.
                        QueryParameter parameter = new QueryParameter("p0", Types.INTEGER, null);
                        QueryParameter parameter2 = new QueryParameter("p1", Types.VARCHAR, null);
                        QueryParameter parameter3 = new QueryParameter("p2", Types.VARCHAR, null);
                        QueryParameter parameter4 = new QueryParameter("p3", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                        QueryParameterCollection parameters = new QueryParameterCollection(4);
                        parameters.add(parameter);
                        parameters.add(parameter2);
                        parameters.add(parameter3);
                        parameters.add(parameter4);
                        IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                        InfoSerializer serializer = new InfoSerializer();
                        // The loop overwrites the same parameter objects before each addBatch. p0
                        // is a 1-based row number: three catalogs get 1, 2 and 3, then p1 the
                        // catalog name and p2 the serialized info.
                        for (int i = 0; i < catalogs.length; ++i) {
                            parameter.setValue(1 + i);
                            parameter2.setValue(catalogs[i].getCatalogName());
                            parameter3.setValue(serializer.serialize(catalogs[i]));
                            mgr.addBatch(null, parser, parameters);
                        }
                        // clearBatch runs even when executeBatch throws, so with the kept write
                        // connection no queued rows are left behind for the next writer.
                        try {
                            mgr.executeBatch();
                        } finally {
                            mgr.clearBatch();
                        }
                    }
                }
                List args = new ArrayList();
                args.add("CATALOG");
                // Runs the status-list query for ROOT and CATALOG before the update; its result is
                // not read.
                query = statusTable.selectStatusList(null, null, null, "ROOT", args);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                // "F" marks a non-empty list and "E" an empty or null one; getCatalogs turns "E"
                // into an empty array instead of null.
                String status = "E";
                if (catalogs != null && catalogs.length > 0) {
                    status = "F";
                }
                query = statusTable.updateStatus(null, null, null, "ROOT", "CATALOG", status);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                // Unlocking is best effort like locking, and it happens before the commit; a
                // failed unlock does not stop the commit.
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e10) {
                }
                // The delete, the inserts and the status change become visible together, or the
                // catch rolls back all of them.
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert CatalogInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setSchemas(String catalog, SchemaInfo[] schemas) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(objectTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e9) {
                }
                query = objectTable.deleteSchemas(catalog);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (schemas != null && schemas.length > 0) {
                    // The p0 to p4 order must match getSchemaParser: row number, catalog, schema,
                    // serialized info and a timestamp slot.
                    SqlParser parser = objectTable.getSchemaParser();
                    if (access instanceof IBatchOperationMgr) {
                        QueryParameter parameter = new QueryParameter("p0", Types.INTEGER, null);
                        QueryParameter parameter2 = new QueryParameter("p1", Types.VARCHAR, null);
                        QueryParameter parameter3 = new QueryParameter("p2", Types.VARCHAR, null);
                        QueryParameter parameter4 = new QueryParameter("p3", Types.VARCHAR, null);
                        QueryParameter parameter5 = new QueryParameter("p4", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                        QueryParameterCollection parameters = new QueryParameterCollection(5);
                        parameters.add(parameter);
                        parameters.add(parameter2);
                        parameters.add(parameter3);
                        parameters.add(parameter4);
                        parameters.add(parameter5);
                        IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                        InfoSerializer serializer = new InfoSerializer();
                        for (int i = 0; i < schemas.length; ++i) {
                            parameter.setValue(1 + i);
                            parameter2.setValue(schemas[i].getCatalogName());
                            parameter3.setValue(schemas[i].getSchemaName());
                            parameter4.setValue(serializer.serialize(schemas[i]));
                            mgr.addBatch(null, parser, parameters);
                        }
                        try {
                            mgr.executeBatch();
                        } finally {
                            mgr.clearBatch();
                        }
                    }
                }
                // Under named lookup the status row is stored with a null catalog, which is the
                // row lookupFirstStatus("Schemas") reads; otherwise it is stored per normalized
                // catalog.
                String normalizedCatalog = null;
                if (!NamedLookupPolicy.usesNamedLookup(context, "Schemas")) {
                    normalizedCatalog = normalizeCatalog(catalog);
                }
                List args = new ArrayList();
                args.add("SCHEMA");
                query = statusTable.selectStatusList(normalizedCatalog, null, null, "CATALOG", args);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                String status = "E";
                if (schemas != null && schemas.length > 0) {
                    status = "F";
                }
                // "F" for a non-empty list and "E" for an empty or null one, under CATALOG/SCHEMA.
                query = statusTable.updateStatus(normalizedCatalog, null, null, "CATALOG", "SCHEMA", status);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e10) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert CatalogInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setTables(String catalog, String schema, String table, String[] types, TableInfo[] infos) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(objectTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e9) {
                }
                query = objectTable.deleteTables(catalog, schema, table, types);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    SqlParser parser = objectTable.getTableParser();
                    if (access instanceof IBatchOperationMgr) {
                        // p0 to p9 must follow the column order of getTableParser: row number,
                        // catalog, schema, name, type, properties, remark, hidden flag, serialized
                        // info and a timestamp slot.
                        QueryParameter parameter = new QueryParameter("p0", Types.INTEGER, null);
                        QueryParameter parameter2 = new QueryParameter("p1", Types.VARCHAR, null);
                        QueryParameter parameter3 = new QueryParameter("p2", Types.VARCHAR, null);
                        QueryParameter parameter4 = new QueryParameter("p3", Types.VARCHAR, null);
                        QueryParameter parameter5 = new QueryParameter("p4", Types.VARCHAR, null);
                        QueryParameter parameter6 = new QueryParameter("p5", Types.VARCHAR, null);
                        QueryParameter parameter7 = new QueryParameter("p6", Types.VARCHAR, null);
                        QueryParameter parameter8 = new QueryParameter("p7", Types.BOOLEAN, null);
                        QueryParameter parameter9 = new QueryParameter("p8", Types.VARCHAR, null);
                        QueryParameter parameter10 = new QueryParameter("p9", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                        QueryParameterCollection parameters = new QueryParameterCollection(10);
                        parameters.add(parameter);
                        parameters.add(parameter2);
                        parameters.add(parameter3);
                        parameters.add(parameter4);
                        parameters.add(parameter5);
                        parameters.add(parameter6);
                        parameters.add(parameter7);
                        parameters.add(parameter8);
                        parameters.add(parameter9);
                        parameters.add(parameter10);
                        IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                        InfoSerializer serializer = new InfoSerializer();
                        for (int i = 0; i < infos.length; ++i) {
                            parameter.setValue(1 + i);
                            parameter2.setValue(infos[i].getCatalogName());
                            parameter3.setValue(infos[i].getSchemaName());
                            parameter4.setValue(infos[i].getTableName());
                            parameter5.setValue(infos[i].getTableType());
                            parameter6.setValue(infos[i].getProperties());
                            parameter7.setValue(infos[i].getRemark());
                            parameter8.setValue(infos[i].getIsHidden());
                            parameter9.setValue(serializer.serialize(infos[i]));
                            mgr.addBatch(null, parser, parameters);
                        }
                        try {
                            // Always true here, because the enclosing branch already requires at
                            // least one info.
                            if (infos.length > 0) {
                                mgr.executeBatch();
                            }
                        } finally {
                            mgr.clearBatch();
                        }
                    }
                }
                // Only a whole-schema listing records status; a single table leaves the SCHEMA
                // rows as they were.
                if (table == null) {
                    String catalogName = normalizeCatalog(catalog);
                    String schemaName = normalizeSchema(schema);
                    // A null types array is expanded to the default tableTypes, matching
                    // getTables, so each default type gets its own status row.
                    if (types == null) {
                        types = tableTypes.toArray(new String[tableTypes.size()]);
                    }
                    List args = new ArrayList();
                    for (int i = 0; i < types.length; ++i) {
                        args.add(types[i]);
                    }
                    // Runs the status-list query over all requested types at once before the
                    // per-type updates; its result is not read.
                    query = statusTable.selectStatusList(catalogName, schemaName, null, "SCHEMA", args);
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    // With infos null, the status-list query above still runs but no per-type
                    // update is made. Otherwise every type gets the same state: for types TABLE
                    // and VIEW with two infos, both rows become "F", which getTables merges back
                    // into "F".
                    if (infos != null) {
                        String state = "E";
                        if (infos.length > 0) {
                            state = "F";
                        }
                        for (int i = 0; i < types.length; ++i) {
                            query = statusTable.updateStatus(catalogName, schemaName, null, "SCHEMA", types[i], state);
                            try {
                                query.execute(access);
                            } finally {
                                query.close();
                            }
                        }
                    }
                }
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e10) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setProcedures(String catalog, String schema, String procedure, SpInfo[] infos) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(objectTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e9) {
                }
                query = objectTable.deleteProcedures(catalog, schema, procedure);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (infos != null && infos.length > 0) {
                    SqlParser parser = objectTable.getProcedureParser();
                    // Only nine parameters are added although the collection is sized for ten; the
                    // order must match getProcedureParser: row number, catalog, schema, name,
                    // type, hidden flag, description, serialized info and a timestamp slot.
                    if (access instanceof IBatchOperationMgr) {
                        QueryParameter parameter = new QueryParameter("p0", Types.INTEGER, null);
                        QueryParameter parameter2 = new QueryParameter("p1", Types.VARCHAR, null);
                        QueryParameter parameter3 = new QueryParameter("p2", Types.VARCHAR, null);
                        QueryParameter parameter4 = new QueryParameter("p3", Types.VARCHAR, null);
                        QueryParameter parameter5 = new QueryParameter("p4", Types.VARCHAR, null);
                        QueryParameter parameter6 = new QueryParameter("p5", Types.BOOLEAN, null);
                        QueryParameter parameter7 = new QueryParameter("p6", Types.VARCHAR, null);
                        QueryParameter parameter8 = new QueryParameter("p7", Types.VARCHAR, null);
                        QueryParameter parameter9 = new QueryParameter("p8", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                        QueryParameterCollection parameters = new QueryParameterCollection(10);
                        parameters.add(parameter);
                        parameters.add(parameter2);
                        parameters.add(parameter3);
                        parameters.add(parameter4);
                        parameters.add(parameter5);
                        parameters.add(parameter6);
                        parameters.add(parameter7);
                        parameters.add(parameter8);
                        parameters.add(parameter9);
                        IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                        InfoSerializer serializer = new InfoSerializer();
                        for (int i = 0; i < infos.length; ++i) {
                            parameter.setValue(1 + i);
                            parameter2.setValue(infos[i].getCatalogName());
                            parameter3.setValue(infos[i].getSchemaName());
                            parameter4.setValue(infos[i].getProcedureName());
                            parameter5.setValue(infos[i].getProcedureType());
                            parameter6.setValue(infos[i].getIsHidden());
                            parameter7.setValue(infos[i].getDescription());
                            parameter8.setValue(serializer.serialize(infos[i]));
                            mgr.addBatch(null, parser, parameters);
                        }
                        try {
                            mgr.executeBatch();
                        } finally {
                            mgr.clearBatch();
                        }
                    }
                }
                // Status is recorded only for a full listing of the scope, not for one named
                // procedure.
                if (procedure == null) {
                    String catalogName = null;
                    String schemaName = null;
                    // Named lookup stores the status with null catalog and schema, the row that
                    // lookupFirstStatus("Procedures") reads in getProcedures.
                    if (NamedLookupPolicy.usesNamedLookup(context, "Procedures")) {
                        catalogName = null;
                        schemaName = null;
                    } else {
                        catalogName = normalizeCatalog(catalog);
                        schemaName = normalizeSchema(schema);
                    }
                    List args = new ArrayList();
                    args.add("PROCEDURE");
                    query = statusTable.selectStatusList(catalogName, schemaName, null, "SCHEMA", args);
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                    // "F" when at least one procedure was given, "E" for an empty or null array.
                    String state = "E";
                    if (infos != null && infos.length > 0) {
                        state = "F";
                    }
                    query = statusTable.updateStatus(catalogName, schemaName, null, "SCHEMA", "PROCEDURE", state);
                    try {
                        query.execute(access);
                    } finally {
                        query.close();
                    }
                }
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e10) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setFunctions(String catalog, String schema, String function, SpInfo[] infos) throws Exception {
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(objectTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e9) {
                }
                writeProcedures(access, catalog, schema, function, infos);
                writeFunctions(access, catalog, schema, function, infos);
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e10) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(columnTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e7) {
                }
                writeColumns(access, catalog, schema, table, columns);
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e8) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert ColumnInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setProcedureParameters(String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception {
        QueryExecutor query;
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(spParamTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e) {
                }
                // The delete key comes from the arguments only when no parameters are given;
                // otherwise it comes from the first element. A call for procedure "p" whose first
                // parameter names "q" therefore deletes the rows of "q".
                String catalogName = catalog;
                String schemaName = schema;
                String procName = procedure;
                if (parameters != null && parameters.length > 0) {
                    catalogName = parameters[0].getCatalogName();
                    schemaName = parameters[0].getSchemaName();
                    procName = parameters[0].getProcedureName();
                }
                query = spParamTable.createDeleteQuery(catalogName, schemaName, procName);
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (parameters != null && parameters.length > 0) {
                    SqlParser parser = spParamTable.createInsertParser();
                    if (access instanceof IBatchOperationMgr) {
                        // p0 to p17 must match createInsertParser: row number, ordinal, id,
                        // catalog, schema, procedure, parameter name, five integer type fields,
                        // two flags, type name, description, serialized info and a timestamp slot.
                        QueryParameter p0 = new QueryParameter("p0", Types.INTEGER, null);
                        QueryParameter p1 = new QueryParameter("p1", Types.INTEGER, null);
                        QueryParameter p2 = new QueryParameter("p2", Types.VARCHAR, null);
                        QueryParameter p3 = new QueryParameter("p3", Types.VARCHAR, null);
                        QueryParameter p4 = new QueryParameter("p4", Types.VARCHAR, null);
                        QueryParameter p5 = new QueryParameter("p5", Types.VARCHAR, null);
                        QueryParameter p6 = new QueryParameter("p6", Types.VARCHAR, null);
                        QueryParameter p7 = new QueryParameter("p7", Types.INTEGER, null);
                        QueryParameter p8 = new QueryParameter("p8", Types.INTEGER, null);
                        QueryParameter p9 = new QueryParameter("p9", Types.INTEGER, null);
                        QueryParameter p10 = new QueryParameter("p10", Types.INTEGER, null);
                        QueryParameter p11 = new QueryParameter("p11", Types.INTEGER, null);
                        QueryParameter p12 = new QueryParameter("p12", Types.BOOLEAN, null);
                        QueryParameter p13 = new QueryParameter("p13", Types.BOOLEAN, null);
                        QueryParameter p14 = new QueryParameter("p14", Types.VARCHAR, null);
                        QueryParameter p15 = new QueryParameter("p15", Types.VARCHAR, null);
                        QueryParameter p16 = new QueryParameter("p16", Types.VARCHAR, null);
                        QueryParameter p17 = new QueryParameter("p17", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                        QueryParameterCollection _parameters = new QueryParameterCollection(18);
                        _parameters.add(p0);
                        _parameters.add(p1);
                        _parameters.add(p2);
                        _parameters.add(p3);
                        _parameters.add(p4);
                        _parameters.add(p5);
                        _parameters.add(p6);
                        _parameters.add(p7);
                        _parameters.add(p8);
                        _parameters.add(p9);
                        _parameters.add(p10);
                        _parameters.add(p11);
                        _parameters.add(p12);
                        _parameters.add(p13);
                        _parameters.add(p14);
                        _parameters.add(p15);
                        _parameters.add(p16);
                        _parameters.add(p17);
                        IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                        InfoSerializer serializer = new InfoSerializer();
                        for (int i = 0; i < parameters.length; ++i) {
                            final SpParameterInfo parameterInfo = parameters[i];
                            // p0 counts rows from 1, and p1 keeps the parameter's own ordinal, so
                            // the two may differ.
                            p0.setValue(1 + i);
                            p1.setValue(parameterInfo.getOrdinal());
                            p2.setValue(parameterInfo.getId());
                            p3.setValue(parameterInfo.getCatalogName());
                            p4.setValue(parameterInfo.getSchemaName());
                            p5.setValue(parameterInfo.getProcedureName());
                            p6.setValue(parameterInfo.getParameterName());
                            p7.setValue(parameterInfo.getParamType());
                            p8.setValue(parameterInfo.getDataType());
                            p9.setValue(parameterInfo.getColumnSize());
                            p10.setValue(parameterInfo.getPrecision());
                            p11.setValue(parameterInfo.getScale());
                            p12.setValue(parameterInfo.getIsNullable());
                            p13.setValue(parameterInfo.getIsRequired());
                            p14.setValue(parameterInfo.getDataTypeName());
                            p15.setValue(parameterInfo.getDescription());
                            p16.setValue(serializer.serialize(parameterInfo));
                            mgr.addBatch(null, parser, _parameters);
                        }
                        try {
                            mgr.executeBatch();
                        } finally {
                            mgr.clearBatch();
                        }
                    }
                }
                String catalogName2 = normalizeCatalog(catalog);
                String schemaName2 = normalizeSchema(schema);
                // Named lookup keeps one status row with null keys; this must match what
                // getProcedureParameters reads through lookupFirstStatus("SPParameters").
                boolean useNamedLookup = NamedLookupPolicy.usesNamedLookup(context, "SPParameters");
                if (useNamedLookup) {
                    query = statusTable.selectStatusByObjects(null, null, null, "PROCEDURE", new String[]{"PROCEDUREPARAMETERS"});
                } else {
                    query = statusTable.selectStatusByObjects(catalogName2, schemaName2, procedure, "PROCEDURE", new String[]{"PROCEDUREPARAMETERS"});
                }
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                if (parameters.length == 0) {
                    if (useNamedLookup) {
                        query = statusTable.updateStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
                    } else {
                        query = statusTable.updateStatus(catalogName2, schemaName2, procedure, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
                    }
                }
                try {
                    query.execute(access);
                } finally {
                    query.close();
                }
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e8) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert SpParameterInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setFunctionParameters(String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(funcParamTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e5) {
                }
                writeProcedureParameters(access, catalog, schema, function, parameters);
                writeFunctionParameters(access, catalog, schema, function, parameters);
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e6) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert SpParameterInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
        synchronized (getWriteLock()) {
            IRealDbDataAccess access = openWriteAccess();
            try {
                List tables = new ArrayList();
                tables.add(statusTable.getTable());
                tables.add(indexTable.getTable());
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.lockTables(tables, 2);
                } catch (Exception e7) {
                }
                writeIndexes(access, catalog, schema, table, indexes);
                try {
                    AbstractRealDbAccess connection = (AbstractRealDbAccess) access;
                    connection.unlockTables();
                } catch (Exception e8) {
                }
                access.commitTransaction();
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, "Error while insert IndexInfo into the cache database. " + StringUtil2.describe(e));
                }
                try {
                    access.rollbackTransaction();
                } catch (Exception e1) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil2.describe(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteAccess(access);
            }
        }
    }

    @Override
    public void setPrimaryKeys(String catalog, String schema, String table, PrimaryKeyInfo[] primaryKeys) throws Exception {
    }

    @Override
    public void setForeignKeys(String pkCatalog, String pkSchema, String pkTable, int direction, ForeignKeyInfo[] foreignKeys) throws Exception {
    }

    @Override
    public long getCacheVersion() {
        return CacheFlags.VERSION;
    }

    @Override
    public Object getReadCacheValue(String objectType, String key1, String key2, String key3) throws Exception {
        initCaches();
        return readCache.readLock(objectType, key1, key2, key3);
    }

    @Override
    public Object getWriteCacheValue(String objectType, String key1, String key2, String key3) throws Exception {
        initCaches();
        return readCache.writeLock(objectType, key1, key2, key3);
    }

    /**
     * The returned object is used as a monitor by every read operation of this instance; null keys
     * ask the write cache handle for its cache-wide lock.
     */
    private Object getReadLock() throws Exception {
        initCaches();
        return writeCache.readLock(null, null, null, null);
    }

    /**
     * Monitor for every write operation and for clearCache; like getReadLock, it comes from the
     * write cache handle with null keys.
     */
    private Object getWriteLock() throws Exception {
        initCaches();
        return writeCache.writeLock(null, null, null, null);
    }

    /**
     * Acquires the handles at most once per instance using double-checked locking on lock; each
     * handle is checked separately, so one that is still missing is acquired even when the other
     * exists. cacheId must already be set by initialize, because both acquire calls are keyed by
     * it.
     */
    private void initCaches() {
        if (readCache == null || writeCache == null) {
            synchronized (lock) {
                if (readCache == null) {
                    // The read cache handle gets the cache table names derived from context,
                    // together with the base class's dataSource and cacheOptions.
                    CacheTableNames tableNames = MetadataCacheDataAccess.buildCacheTableNames(context);
                    readCache = cacheManager.acquireReadCache(cacheId, tableNames, dataSource, cacheOptions);
                }
                if (writeCache == null) {
                    writeCache = cacheManager.acquireWriteCache(cacheId);
                }
            }
        }
    }

    @Override
    public void cacheTable(TableInfo tableInfo) throws Exception {
        TableInfo[] infos = getTables(tableInfo.getCatalogName(), tableInfo.getSchemaName(), tableInfo.getTableName(), new String[]{tableInfo.getTableType()});
        if (infos != null && infos.length > 0) {
            return;
        }
        setTables(tableInfo.getCatalogName(), tableInfo.getSchemaName(), tableInfo.getTableName(), new String[]{tableInfo.getTableType()}, new TableInfo[]{tableInfo});
    }

    @Override
    public void cacheColumns(SqlTable table, ColumnInfo[] columns) throws Exception {
        ColumnInfo[] cols = getColumns(table.getCatalog(), table.getSchema(), table.getName());
        if (cols != null && cols.length > 0) {
            return;
        }
        setColumns(table.getCatalog(), table.getSchema(), table.getName(), columns);
    }

    // A missing status resets the result to null; "F" wins over "E".
    private static String mergeStatus(String status1, String status2) {
        if (status2 == null) {
            return null;
        }
        // Example: merging "E" into null gives "E"; merging "F" into "E" gives "F"; merging "E"
        // into "F" keeps "F".
        if (status2.equals("E") && status1 == null) {
            status1 = "E";
        }
        if (status2.equals("F")) {
            status1 = "F";
        }
        return status1;
    }

    /**
     * Deletes every cached column of the table, inserts the new ones in a batch, then runs the
     * TABLE/COLUMNS status query and updates the status. The caller provides the transaction and
     * locks. A null array only deletes rows and runs the status query; an empty array also records
     * "E".
     */
    private void writeColumns(IRealDbDataAccess access, String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
        QueryExecutor query = columnTable.deleteColumns(catalog, schema, table);
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        if (columns != null && columns.length > 0) {
            SqlParser parser = columnTable.getColumnParser();
            if (access instanceof IBatchOperationMgr) {
                // p0 to p20 must match getColumnParser: ordinal, four names, five integer type
                // fields, seven flags, description, reference, serialized info and a timestamp
                // slot.
                QueryParameter p0 = new QueryParameter("p0", Types.INTEGER, null);
                QueryParameter p1 = new QueryParameter("p1", Types.VARCHAR, null);
                QueryParameter p2 = new QueryParameter("p2", Types.VARCHAR, null);
                QueryParameter p3 = new QueryParameter("p3", Types.VARCHAR, null);
                QueryParameter p4 = new QueryParameter("p4", Types.VARCHAR, null);
                QueryParameter p5 = new QueryParameter("p5", Types.INTEGER, null);
                QueryParameter p6 = new QueryParameter("p6", Types.INTEGER, null);
                QueryParameter p7 = new QueryParameter("p7", Types.INTEGER, null);
                QueryParameter p8 = new QueryParameter("p8", Types.INTEGER, null);
                QueryParameter p9 = new QueryParameter("p9", Types.INTEGER, null);
                QueryParameter p10 = new QueryParameter("p10", Types.BOOLEAN, null);
                QueryParameter p11 = new QueryParameter("p11", Types.BOOLEAN, null);
                QueryParameter p12 = new QueryParameter("p12", Types.BOOLEAN, null);
                QueryParameter p13 = new QueryParameter("p13", Types.BOOLEAN, null);
                QueryParameter p14 = new QueryParameter("p14", Types.BOOLEAN, null);
                QueryParameter p15 = new QueryParameter("p15", Types.BOOLEAN, null);
                QueryParameter p16 = new QueryParameter("p16", Types.BOOLEAN, null);
                QueryParameter p17 = new QueryParameter("p17", Types.VARCHAR, null);
                QueryParameter p18 = new QueryParameter("p18", Types.VARCHAR, null);
                QueryParameter p19 = new QueryParameter("p19", Types.VARCHAR, null);
                QueryParameter p20 = new QueryParameter("p20", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                QueryParameterCollection _parameters = new QueryParameterCollection(21);
                _parameters.add(p0);
                _parameters.add(p1);
                _parameters.add(p2);
                _parameters.add(p3);
                _parameters.add(p4);
                _parameters.add(p5);
                _parameters.add(p6);
                _parameters.add(p7);
                _parameters.add(p8);
                _parameters.add(p9);
                _parameters.add(p10);
                _parameters.add(p11);
                _parameters.add(p12);
                _parameters.add(p13);
                _parameters.add(p14);
                _parameters.add(p15);
                _parameters.add(p16);
                _parameters.add(p17);
                _parameters.add(p18);
                _parameters.add(p19);
                _parameters.add(p20);
                IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                InfoSerializer serializer = new InfoSerializer();
                for (int i = 0; i < columns.length; ++i) {
                    final ColumnInfo column = columns[i];
                    // Unlike the other writers, p0 holds the column's own ordinal rather than a
                    // running row number.
                    p0.setValue(column.getOrdinal());
                    p1.setValue(column.getCatalogName());
                    p2.setValue(column.getSchemaName());
                    p3.setValue(column.getTableName());
                    p4.setValue(column.getColumnName());
                    p5.setValue(column.getColumnSize());
                    p6.setValue(column.getPrecision());
                    p7.setValue(column.getScale());
                    p8.setValue(column.getDataType());
                    p9.setValue(column.getBinaryDataType());
                    p10.setValue(column.getIsDbGenerated());
                    p11.setValue(column.getIsOwnedByDB());
                    p12.setValue(column.getIsHidden());
                    p13.setValue(column.getIsNullable());
                    p14.setValue(column.getIsReadonly());
                    p15.setValue(column.getIsKey());
                    p16.setValue(column.getIsAutoIncrement());
                    p17.setValue(column.getDescription());
                    p18.setValue(column.getReference());
                    p19.setValue(serializer.serialize(column));
                    mgr.addBatch(null, parser, _parameters);
                }
                try {
                    mgr.executeBatch();
                } finally {
                    mgr.clearBatch();
                }
            }
        }
        String catalogName = normalizeCatalog(catalog);
        String schemaName = normalizeSchema(schema);
        // Read once and used for both the status query and the update, so both work on the same
        // row: the null-key row under named lookup, or the per-table row otherwise.
        boolean useNamedLookup = NamedLookupPolicy.usesNamedLookup(context, "Columns");
        if (useNamedLookup){
            query = statusTable.selectStatusByObjects(null, null, null, "TABLE", new String[]{"COLUMNS"});
        } else {
            query = statusTable.selectStatusByObjects(catalogName, schemaName, table, "TABLE", new String[]{"COLUMNS"});
        }
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        // Under named lookup, the shared null-key row becomes "E" or "F" from the length. When the
        // array is empty, the per-table "E" update is built after that, so for an empty array
        // under named lookup it replaces the null-key update and only one update query is
        // executed.
        if (columns != null) {
            QueryExecutor updateQuery = null;
            if (useNamedLookup) {
                if (columns.length == 0) {
                    updateQuery = statusTable.updateStatus(null, null, null, "TABLE", "COLUMNS", "E");
                } else if (columns.length > 0) {
                    updateQuery = statusTable.updateStatus(null, null, null, "TABLE", "COLUMNS", "F");
                }
            }
            if (columns.length == 0) {
                updateQuery = statusTable.updateStatus(catalogName, schemaName, table, "TABLE", "COLUMNS", "E");
            }
            if (updateQuery != null) {
                try {
                    updateQuery.execute(access);
                } finally {
                    updateQuery.close();
                }
            }
        }
    }

    /**
     * Deletes the table's index rows, inserts the new ones, and then updates the TABLE/INDEXES
     * status. The caller supplies the transaction and the locks.
     */
    private void writeIndexes(IRealDbDataAccess access, String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
        QueryExecutor query;
        query = indexTable.deleteIndexes(catalog, schema, table);
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        if (indexes != null && indexes.length > 0) {
            // Parameters are reached by position through get(i), so the add order here must match
            // getIndexParser: row number, ordinal, five names, sort order, two flags, type,
            // serialized info and a timestamp slot.
            SqlParser parser = indexTable.getIndexParser();
            if (access instanceof IBatchOperationMgr) {
                QueryParameterCollection parameters = new QueryParameterCollection(13);
                parameters.add(new QueryParameter("p0", Types.INTEGER, null));
                parameters.add(new QueryParameter("p1", Types.INTEGER, null));
                parameters.add(new QueryParameter("p2", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p3", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p4", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p5", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p6", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p7", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p8", Types.BOOLEAN, null));
                parameters.add(new QueryParameter("p9", Types.BOOLEAN, null));
                parameters.add(new QueryParameter("p10", Types.INTEGER, null));
                parameters.add(new QueryParameter("p11", Types.VARCHAR, null));
                parameters.add(new QueryParameter("p12", Types.TIMESTAMP, CalendarFactory.getUtcCalendar()));
                IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                InfoSerializer serializer = new InfoSerializer();
                for (int i = 0; i < indexes.length; ++i) {
                    final IndexInfo index = indexes[i];
                    // This row number starts at 0: two indexes get 0 and 1, then their own
                    // ordinals in slot 1.
                    parameters.get(0).setValue(i);
                    parameters.get(1).setValue(index.getOrdinal());
                    parameters.get(2).setValue(index.getCatalogName());
                    parameters.get(3).setValue(index.getSchemaName());
                    parameters.get(4).setValue(index.getTableName());
                    parameters.get(5).setValue(index.getColumnName());
                    parameters.get(6).setValue(index.getIndexName());
                    parameters.get(7).setValue(index.getSortOrder());
                    parameters.get(8).setValue(index.getIsUnique());
                    parameters.get(9).setValue(index.getIsprimary());
                    parameters.get(10).setValue(index.getType());
                    parameters.get(11).setValue(serializer.serialize(index));
                    mgr.addBatch(null, parser, parameters);
                }
                try {
                    mgr.executeBatch();
                } finally {
                    mgr.clearBatch();
                }
            }
        }
        String catalogName = normalizeCatalog(catalog);
        String schemaName = normalizeSchema(schema);
        query = statusTable.selectStatusByObjects(catalogName, schemaName, table, "TABLE", new String[]{"INDEXES"});
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        // Only an empty array records "E"; a null array leaves the status after the query above,
        // and a non-empty one relies on getIndexes finding rows first.
        if (indexes != null && indexes.length == 0) {
            query = statusTable.updateStatus(catalogName, schemaName, table, "TABLE", "INDEXES", "E");
            try {
                query.execute(access);
            } finally {
                query.close();
            }
        }
    }

    /**
     * Makes sure every cache table exists. Each table is probed through a read connection under
     * the read lock and created when the probe finds no columns or throws. DbCacheExpireTime is
     * read in minutes and passed to each table in milliseconds.
     */
    private void ensureTables(CacheTable[] schema) throws Exception {
        long expireTime = 0L;
        long extime = context.getIntProperty("DbCacheExpireTime", 0);
        // Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms. Zero or a negative value keeps
        // 0. extime is a long, so the product is computed in long arithmetic.
        if (extime > 0) {
            expireTime = extime * 60L * 1000L;
        }
        for (int i = 0; i < schema.length; ++i) {
            synchronized (getReadLock()) {
                CacheTable table = schema[i];
                IRealDbDataAccess access = openReadAccess();
                try {
                    try {
                        table.setExpireTime(expireTime);
                        // The table is treated as present when the realDb reports at least one
                        // column for its catalog, schema and name.
                        ColumnInfo[] columns = access.getColumns(table.getTable().getCatalog(), table.getTable().getSchema(), table.getTable().getName(), null);
                        if (columns != null && columns.length > 0) {
                            // The continue still runs the finally below, so a pooled read
                            // connection is released even when the table is skipped.
                            continue;
                        }
                    } catch (Exception e) {
                        // A failed probe is logged at level 2 as a warning, and the code then
                        // tries to create the table instead of failing.
                        if (logger != null) {
                            logger.log(2, LogCategory.CACHE, "Warning. It's unable to find the table " + table.getTable().getFullName() + ". \r\n" + StringUtil2.describe(e));
                        }
                    }
                    createTable(access, table, expireTime);
                } finally {
                    releaseAccess(access);
                }
            }
        }
    }

    /**
     * Creates one table on a write connection and commits it. If the create statement fails, the
     * transaction is rolled back and the table is probed again through the read connection; if it
     * now has columns, the method returns without error. Otherwise, or when the commit fails, it
     * throws "Unable to create cache tables.". Called by ensureTables while the read lock is held.
     */
    private void createTable(IRealDbDataAccess access, CacheTable table, long expireTime) throws Exception {
        IRealDbDataAccess wAccess = openWriteAccess();
        try {
            QueryExecutor query = table.createTableQuery();
            try {
                query.execute(wAccess);
            } catch (Exception e) {
                try {
                    wAccess.rollbackTransaction();
                } catch (Exception e2) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, StringUtil2.describe(e2));
                    }
                }
                try {
                    table.setExpireTime(expireTime);
                    ColumnInfo[] columns = access.getColumns(table.getTable().getCatalog(), table.getTable().getSchema(), table.getTable().getName(), null);
                    if (columns != null && columns.length > 0) {
                        // Returning from inside the catch still runs both finally blocks, so the
                        // query is closed and the write connection is released.
                        return;
                    }
                } catch (Exception e3) {
                }
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, StringUtil2.describe(e));
                }
                // The original exception is kept as the cause inside a METADATA error record with
                // code 0.
                throw ErrorFactory.wrap(new ErrorRecord(ErrorSource.METADATA, 0, "Unable to create cache tables."), e);
            } finally {
                query.close();
            }
            try {
                // Auto-commit is off on write connections, so the new table is committed
                // explicitly here.
                wAccess.commitTransaction();
            } catch (Exception e4) {
                try {
                    wAccess.rollbackTransaction();
                } catch (Exception e5) {
                    if (logger != null) {
                        logger.log(1, LogCategory.CACHE, StringUtil2.describe(e4));
                    }
                }
                if (logger != null) {
                    logger.log(1, LogCategory.CACHE, StringUtil2.describe(e4));
                }
                throw ErrorFactory.wrap(new ErrorRecord(ErrorSource.METADATA, 0, "Unable to create cache tables."), e4);
            }
        } finally {
            releaseWriteAccess(wAccess);
        }
    }

    /**
     * Maps a table type to "T" when StringUtil2.indexOf finds it in tableTypeNames, and to "V" for
     * any other value.
     */
    private String tableTypeCode(String tableType) {
        if (StringUtil2.indexOf(tableTypeNames, tableType) > -1) {
            return "T";
        }
        return "V";
    }

    /**
     * Reads the status of one scope: the first column of the first row, read as VARCHAR, or null
     * when there is no row. Callers take null to mean the scope has never been cached.
     */
    private String lookupStatus(IRealDbDataAccess access, String catalog, String schema, String table, String target, String object) throws Exception {
        QueryExecutor query = statusTable.selectStatus(catalog, schema, table, target, object);
        try {
            IResultSet reader = query.execute(access);
            if (!reader.next()) {
                return null;
            }
            return (String) reader.getValue(0, Types.VARCHAR);
        } finally {
            query.close();
        }
    }

    /**
     * All keys are null, so the status is looked up by scope and object only. "Tables" uses the
     * schema argument as the object name. Only these eight names are accepted; any other throws
     * "Unsupported.".
     */
    private String lookupFirstStatus(IRealDbDataAccess access, String col, String schema, String table) throws Exception {
        QueryExecutor query;
        if (col.equals("Catalogs")) {
            query = statusTable.selectStatus(null, null, null, "ROOT", "CATALOG");
        } else if (col.equals("Schemas")) {
            query = statusTable.selectStatus(null, null, null, "CATALOG", "SCHEMA");
        } else if (col.equals("Tables")) {
            query = statusTable.selectStatus(null, null, null, "SCHEMA", schema);
        } else if (col.equals("Columns")) {
            query = statusTable.selectStatus(null, null, null, "TABLE", "COLUMNS");
        } else if (col.equals("Procedures")) {
            query = statusTable.selectStatus(null, null, null, "SCHEMA", "PROCEDURE");
        } else if (col.equals("SPParameters")) {
            query = statusTable.selectStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS");
        } else if (col.equals("Functions")) {
            query = statusTable.selectStatus(null, null, null, "SCHEMA", "FUNCTION");
        } else if (col.equals("FunctionParameters")) {
            query = statusTable.selectStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS");
        } else {
            throw ExceptionFactory.create(ErrorSource.METADATA, "Unsupported.");
        }
        // Reads the result the same way lookupStatus does: null when there is no row, otherwise
        // the first column of the first row.
        try {
            IResultSet reader = query.execute(access);
            if (!reader.next()) {
                return null;
            }
            return (String) reader.getValue(0, Types.VARCHAR);
        } finally {
            query.close();
        }
    }

    /**
     * Replaces rows in the object table using objectTable.deleteFunctions and the function parser,
     * keyed by catalog, schema and name; it does not touch any status row, which writeFunctions
     * handles. p0 to p7 are row number, catalog, schema, name, type, description, serialized info
     * and a timestamp slot.
     */
    private void writeProcedures(IRealDbDataAccess access, String catalog, String schema, String function, SpInfo[] infos) throws Exception {
        QueryExecutor query = objectTable.deleteFunctions(catalog, schema, function);
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        if (infos != null && infos.length > 0) {
            SqlParser parser = objectTable.getFunctionParser();
            if (access instanceof IBatchOperationMgr) {
                QueryParameter p0 = new QueryParameter("p0", Types.INTEGER, null);
                QueryParameter p1 = new QueryParameter("p1", Types.VARCHAR, null);
                QueryParameter p2 = new QueryParameter("p2", Types.VARCHAR, null);
                QueryParameter p3 = new QueryParameter("p3", Types.VARCHAR, null);
                QueryParameter p4 = new QueryParameter("p4", Types.VARCHAR, null);
                QueryParameter p5 = new QueryParameter("p5", Types.VARCHAR, null);
                QueryParameter p6 = new QueryParameter("p6", Types.VARCHAR, null);
                QueryParameter p7 = new QueryParameter("p7", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                QueryParameterCollection _parameters = new QueryParameterCollection(10);
                _parameters.add(p0);
                _parameters.add(p1);
                _parameters.add(p2);
                _parameters.add(p3);
                _parameters.add(p4);
                _parameters.add(p5);
                _parameters.add(p6);
                _parameters.add(p7);
                IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                InfoSerializer serializer = new InfoSerializer();
                for (int i = 0; i < infos.length; ++i) {
                    p0.setValue(1 + i);
                    p1.setValue(infos[i].getCatalogName());
                    p2.setValue(infos[i].getSchemaName());
                    p3.setValue(infos[i].getProcedureName());
                    p4.setValue(infos[i].getProcedureType());
                    p5.setValue(infos[i].getDescription());
                    p6.setValue(serializer.serialize(infos[i]));
                    mgr.addBatch(null, parser, _parameters);
                }
                try {
                    mgr.executeBatch();
                } finally {
                    mgr.clearBatch();
                }
            }
        }
    }

    /**
     * Writes the SCHEMA/FUNCTION status when no single function is named: "F" when infos has
     * entries and "E" otherwise. Under named lookup the row has null catalog and schema, the one
     * getFunctions reads through lookupFirstStatus("Functions"). It only issues status queries;
     * the rows are written by writeProcedures.
     */
    private void writeFunctions(IRealDbDataAccess access, String catalog, String schema, String function, SpInfo[] infos) throws Exception {
        QueryExecutor query;
        String status = "E";
        if (infos != null && infos.length > 0) {
            status = "F";
        }
        if (function == null) {
            String catalogName = null;
            String schemaName = null;
            if (NamedLookupPolicy.usesNamedLookup(context, "Functions")) {
                catalogName = null;
                schemaName = null;
            } else {
                catalogName = normalizeCatalog(catalog);
                schemaName = normalizeSchema(schema);
            }
            List args = new ArrayList();
            args.add("FUNCTION");
            // Runs the status-list query for FUNCTION before the update; its result is not read.
            query = statusTable.selectStatusList(catalogName, schemaName, null, "SCHEMA", args);
            try {
                query.execute(access);
            } finally {
                query.close();
            }
            query = statusTable.updateStatus(catalogName, schemaName, null, "SCHEMA", "FUNCTION", status);
            try {
                query.execute(access);
            } finally {
                query.close();
            }
        }
    }

    /**
     * Deletes and inserts parameter rows in funcParamTable, keyed directly by the catalog, schema
     * and name arguments, unlike setProcedureParameters, which takes the key from the first
     * element. The insert uses the same eighteen-slot layout as setProcedureParameters.
     */
    private void writeProcedureParameters(IRealDbDataAccess access, String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception {
        QueryExecutor query;
        query = funcParamTable.createDeleteQuery(catalog, schema, procedure);
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        if (parameters != null && parameters.length > 0) {
            SqlParser parser = funcParamTable.createInsertParser();
            if (access instanceof IBatchOperationMgr) {
                QueryParameter p0 = new QueryParameter("p0", Types.INTEGER, null);
                QueryParameter p1 = new QueryParameter("p1", Types.INTEGER, null);
                QueryParameter p2 = new QueryParameter("p2", Types.VARCHAR, null);
                QueryParameter p3 = new QueryParameter("p3", Types.VARCHAR, null);
                QueryParameter p4 = new QueryParameter("p4", Types.VARCHAR, null);
                QueryParameter p5 = new QueryParameter("p5", Types.VARCHAR, null);
                QueryParameter p6 = new QueryParameter("p6", Types.VARCHAR, null);
                QueryParameter p7 = new QueryParameter("p7", Types.INTEGER, null);
                QueryParameter p8 = new QueryParameter("p8", Types.INTEGER, null);
                QueryParameter p9 = new QueryParameter("p9", Types.INTEGER, null);
                QueryParameter p10 = new QueryParameter("p10", Types.INTEGER, null);
                QueryParameter p11 = new QueryParameter("p11", Types.INTEGER, null);
                QueryParameter p12 = new QueryParameter("p12", Types.BOOLEAN, null);
                QueryParameter p13 = new QueryParameter("p13", Types.BOOLEAN, null);
                QueryParameter p14 = new QueryParameter("p14", Types.VARCHAR, null);
                QueryParameter p15 = new QueryParameter("p15", Types.VARCHAR, null);
                QueryParameter p16 = new QueryParameter("p16", Types.VARCHAR, null);
                QueryParameter p17 = new QueryParameter("p17", Types.TIMESTAMP, CalendarFactory.getUtcCalendar());
                QueryParameterCollection _parameters = new QueryParameterCollection(18);
                _parameters.add(p0);
                _parameters.add(p1);
                _parameters.add(p2);
                _parameters.add(p3);
                _parameters.add(p4);
                _parameters.add(p5);
                _parameters.add(p6);
                _parameters.add(p7);
                _parameters.add(p8);
                _parameters.add(p9);
                _parameters.add(p10);
                _parameters.add(p11);
                _parameters.add(p12);
                _parameters.add(p13);
                _parameters.add(p14);
                _parameters.add(p15);
                _parameters.add(p16);
                _parameters.add(p17);
                IBatchOperationMgr mgr = (IBatchOperationMgr) access;
                InfoSerializer serializer = new InfoSerializer();
                for (int i = 0; i < parameters.length; ++i) {
                    final SpParameterInfo parameterInfo = parameters[i];
                    // p0 counts rows from 1 and p1 keeps the parameter's own ordinal.
                    p0.setValue(1 + i);
                    p1.setValue(parameterInfo.getOrdinal());
                    p2.setValue(parameterInfo.getId());
                    p3.setValue(parameterInfo.getCatalogName());
                    p4.setValue(parameterInfo.getSchemaName());
                    p5.setValue(parameterInfo.getProcedureName());
                    p6.setValue(parameterInfo.getParameterName());
                    p7.setValue(parameterInfo.getParamType());
                    p8.setValue(parameterInfo.getDataType());
                    p9.setValue(parameterInfo.getColumnSize());
                    p10.setValue(parameterInfo.getPrecision());
                    p11.setValue(parameterInfo.getScale());
                    p12.setValue(parameterInfo.getIsNullable());
                    p13.setValue(parameterInfo.getIsRequired());
                    p14.setValue(parameterInfo.getDataTypeName());
                    p15.setValue(parameterInfo.getDescription());
                    p16.setValue(serializer.serialize(parameterInfo));
                    mgr.addBatch(null, parser, _parameters);
                }
                try {
                    mgr.executeBatch();
                } finally {
                    mgr.clearBatch();
                }
            }
        }
    }

    /**
     * Updates the FUNCTION/FUNCTIONPARAMETERS status for one function, or the null-key row under
     * named lookup, which is the row getFunctionParameters reads through
     * lookupFirstStatus("FunctionParameters").
     */
    private void writeFunctionParameters(IRealDbDataAccess access, String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
        QueryExecutor query;
        String catalogName = normalizeCatalog(catalog);
        String schemaName = normalizeSchema(schema);
        boolean useNamedLookup = NamedLookupPolicy.usesNamedLookup(context, "FunctionParameters");
        if (useNamedLookup) {
            query = statusTable.selectStatusByObjects(null, null, null, "FUNCTION", new String[]{"FUNCTIONPARAMETERS"});
        } else {
            query = statusTable.selectStatusByObjects(catalogName, schemaName, function, "FUNCTION", new String[]{"FUNCTIONPARAMETERS"});
        }
        try {
            query.execute(access);
        } finally {
            query.close();
        }
        if (parameters.length == 0) {
            if (useNamedLookup) {
                query = statusTable.updateStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS", "E");
            } else {
                query = statusTable.updateStatus(catalogName, schemaName, function, "FUNCTION", "FUNCTIONPARAMETERS", "E");
            }
        }
        try {
            query.execute(access);
        } finally {
            query.close();
        }
    }
}
