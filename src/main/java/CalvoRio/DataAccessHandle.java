/*
 * Wraps one IDataAccess and adds no logic of its own: each connection, transaction, metadata and
 * query call is handed to the target, and the call returns or throws exactly what the target
 * returns or throws. hasTarget and isSelectOnly let the engine find out, before calling anything
 * else, whether forwarding can work, because every forwarding method dereferences the target
 * directly. getNext and getTarget return the same object, so code that walks the chain through
 * IDataAccess.getNext reaches the next source in one step.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.TableInfo;

/**
 * The engine's link to the next data source in the chain: every IDataAccess call is forwarded to
 * that target. An engine built without a source has no target; it can then run SELECTs only.
 */
public class DataAccessHandle implements IDataAccess {
    private final ConnectionSettings connection;
    /**
     * May be null. It is checked only in hasTarget, and each forwarding method below calls it
     * without a check, so with null each of them throws NullPointerException.
     */
    private final IDataAccess target;

    /**
     * The target is stored as given, with no null check, so a null target is accepted here and
     * fails only at the first forwarded call.
     */
    public DataAccessHandle(ConnectionSettings connection, IDataAccess target) {
        this.connection = connection;
        this.target = target;
    }

    public boolean hasTarget() {
        return this.target != null;
    }

    public IDataAccess getTarget() {
        return this.target;
    }

    /**
     * Without a target nothing but the engine's own SELECT processing is there to run a statement.
     */
    public boolean isSelectOnly() {
        return !hasTarget();
    }

    @Override
    public void connect() throws Exception {
        // This and every later override require hasTarget() to be true. Otherwise the call on the
        // null target throws NullPointerException before anything reaches a data source.
        this.target.connect();
    }

    @Override
    public void disconnect() throws Exception {
        this.target.disconnect();
    }

    @Override
    public void testConnection() throws Exception {
        this.target.testConnection();
    }

    @Override
    public void reset() throws Exception {
        this.target.reset();
    }

    @Override
    public boolean getAutoCommit() throws Exception {
        return this.target.getAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        // Auto-commit, transaction and isolation state are kept only by the target and never
        // copied here, so getAutoCommit and getIsolationLevel always return the target's current
        // values.
        this.target.setAutoCommit(autoCommit);
    }

    @Override
    public void beginTransaction() throws Exception {
        this.target.beginTransaction();
    }

    @Override
    public void commitTransaction() throws Exception {
        this.target.commitTransaction();
    }

    @Override
    public void rollbackTransaction() throws Exception {
        this.target.rollbackTransaction();
    }

    @Override
    public int getIsolationLevel() throws Exception {
        return this.target.getIsolationLevel();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        this.target.setIsolationLevel(level);
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return this.target.getCatalogs();
    }

    @Override
    public SchemaInfo[] getSchemas(String catalogName) throws Exception {
        return this.target.getSchemas(catalogName);
    }

    @Override
    public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
        // Null arguments and the returned array pass through untouched, so any filtering by
        // catalog, schema, name or table type is done by the target alone.
        return this.target.getTables(catalogName, schemaName, tableName, tableTypes);
    }

    @Override
    public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
        return this.target.getColumns(catalogName, schemaName, tableName, columnName);
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        return this.target.getPrimaryKeys(catalogName, schemaName, tableName);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
        return this.target.getForeignKeys(catalogName, schemaName, tableName, direction);
    }

    @Override
    public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
        return this.target.getIndexes(catalogName, schemaName, tableName);
    }

    @Override
    public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
        return this.target.getProcedures(catalogName, schemaName, procedureName);
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
        return this.target.getProcedureParameters(catalogName, schemaName, procedureName);
    }

    @Override
    public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
        return this.target.getFunctions(catalogName, schemaName, functionName);
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName) throws Exception {
        return this.target.getFunctionParameters(catalogName, schemaName, functionName);
    }

    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
        // The statement comes from the target unchanged. prepareQuery, executeQuery and
        // cancelQuery hand it back to that same target, so a statement is created and run on one
        // source.
        return this.target.createStatement(query);
    }

    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
        return this.target.prepareQuery(statement);
    }

    @Override
    public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options) throws Exception {
        return this.target.executeQuery(statement, parameters, options);
    }

    @Override
    public void cancelQuery(IDataStatement statement) throws Exception {
        this.target.cancelQuery(statement);
    }

    @Override
    public IDataAccess getNext() throws Exception {
        // Returns the same object as getTarget, so stepping through the chain with getNext goes
        // straight to the next source. With no target it returns null.
        return this.target;
    }
}
