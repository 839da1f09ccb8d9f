/*
 * Forwards every IDataAccess call unchanged to one target chosen by top(), so this object stands
 * in for the chain's head at a lower position. It keeps no state of its own beyond the two
 * constructor arguments; connection, transaction and isolation state all live in the target.
 * Because getNext also returns that target, walking the chain with getNext from here leads back to
 * the head rather than onward.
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
 * Runs statements from the top of the data-access chain rather than from the next source, so
 * sub-queries the engine issues go through the whole chain again. The top is the access given
 * as fallback, or else the connection's default data access; getNext returns it.
 */
public class ChainedDataAccess implements IDataAccess {
    private final ConnectionSettings connection;
    /**
     * May be null, in which case the connection's default data access is used.
     */
    private final IDataAccess fallback;

    public ChainedDataAccess(ConnectionSettings connection, IDataAccess fallback) {
        this.connection = connection;
        this.fallback = fallback;
    }

    /**
     * Resolved on each call rather than at construction, so a default data access the connection
     * sets or changes later is picked up. With a null fallback, the connection must not be null.
     */
    private IDataAccess top() {
        return this.fallback != null ? this.fallback : this.connection.getDefaultDataAccess();
    }

    @Override
    public void connect() throws Exception {
        // Connecting, disconnecting and reset act on the head itself, not on a separate connection
        // of this object's own.
        top().connect();
    }

    @Override
    public void disconnect() throws Exception {
        top().disconnect();
    }

    @Override
    public void testConnection() throws Exception {
        top().testConnection();
    }

    @Override
    public void reset() throws Exception {
        top().reset();
    }

    /**
     * Auto-commit, transactions and isolation level are the head's own settings, so beginning a
     * transaction here begins it there.
     */
    @Override
    public boolean getAutoCommit() throws Exception {
        return top().getAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        top().setAutoCommit(autoCommit);
    }

    @Override
    public void beginTransaction() throws Exception {
        top().beginTransaction();
    }

    @Override
    public void commitTransaction() throws Exception {
        top().commitTransaction();
    }

    @Override
    public void rollbackTransaction() throws Exception {
        top().rollbackTransaction();
    }

    @Override
    public int getIsolationLevel() throws Exception {
        return top().getIsolationLevel();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        top().setIsolationLevel(level);
    }

    /**
     * Metadata lookups pass names, patterns and the foreign key direction through untouched and
     * return the head's arrays directly.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return top().getCatalogs();
    }

    @Override
    public SchemaInfo[] getSchemas(String catalogName) throws Exception {
        return top().getSchemas(catalogName);
    }

    @Override
    public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
        return top().getTables(catalogName, schemaName, tableName, tableTypes);
    }

    @Override
    public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
        return top().getColumns(catalogName, schemaName, tableName, columnName);
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        return top().getPrimaryKeys(catalogName, schemaName, tableName);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
        return top().getForeignKeys(catalogName, schemaName, tableName, direction);
    }

    @Override
    public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
        return top().getIndexes(catalogName, schemaName, tableName);
    }

    @Override
    public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
        return top().getProcedures(catalogName, schemaName, procedureName);
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
        return top().getProcedureParameters(catalogName, schemaName, procedureName);
    }

    @Override
    public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
        return top().getFunctions(catalogName, schemaName, functionName);
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName) throws Exception {
        return top().getFunctionParameters(catalogName, schemaName, functionName);
    }

    /**
     * A statement created here belongs to the head, and the later prepare, execute and cancel
     * calls go to the same head. They stay consistent as long as top() resolves the same access
     * between calls.
     */
    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
        return top().createStatement(query);
    }

    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
        return top().prepareQuery(statement);
    }

    @Override
    public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options) throws Exception {
        return top().executeQuery(statement, parameters, options);
    }

    /**
     * Cancelling goes to the head, which is where executeQuery ran the statement.
     */
    @Override
    public void cancelQuery(IDataStatement statement) throws Exception {
        top().cancelQuery(statement);
    }

    /**
     * Returns the head, not a lower source, so callers that follow getNext from here start over at
     * the head.
     */
    @Override
    public IDataAccess getNext() throws Exception {
        return top();
    }
}
