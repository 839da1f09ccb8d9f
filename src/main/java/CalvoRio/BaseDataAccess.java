package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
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

import java.lang.reflect.InvocationHandler;

/**
 * The base of the data accesses that run another access's calls through a proxy: every
 * IDataAccess call goes to the proxy initProxy builds, or straight to the access while there is
 * none.
 */
public abstract class BaseDataAccess implements IDataAccess {
    protected IDataAccess dataAccess;
    protected IDataConnection connection;
    protected InvocationHandler handler;
    protected IDataAccess proxy;

    /**
     * Builds the proxy over dataAccess; it may leave proxy unset.
     */
    public abstract void initProxy();

    private IDataAccess target() {
        return this.proxy != null ? this.proxy : this.dataAccess;
    }

    @Override
    public void connect() throws Exception {
        target().connect();
    }

    @Override
    public void disconnect() throws Exception {
        target().disconnect();
    }

    @Override
    public void testConnection() throws Exception {
        target().testConnection();
    }

    @Override
    public void reset() throws Exception {
        target().reset();
    }

    @Override
    public boolean getAutoCommit() throws Exception {
        return target().getAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        target().setAutoCommit(autoCommit);
    }

    @Override
    public void beginTransaction() throws Exception {
        target().beginTransaction();
    }

    @Override
    public void commitTransaction() throws Exception {
        target().commitTransaction();
    }

    @Override
    public void rollbackTransaction() throws Exception {
        target().rollbackTransaction();
    }

    @Override
    public int getIsolationLevel() throws Exception {
        return target().getIsolationLevel();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        target().setIsolationLevel(level);
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return target().getCatalogs();
    }

    @Override
    public SchemaInfo[] getSchemas(String catalogName) throws Exception {
        return target().getSchemas(catalogName);
    }

    @Override
    public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
        return target().getTables(catalogName, schemaName, tableName, tableTypes);
    }

    @Override
    public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
        return target().getColumns(catalogName, schemaName, tableName, columnName);
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        return target().getPrimaryKeys(catalogName, schemaName, tableName);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
        return target().getForeignKeys(catalogName, schemaName, tableName, direction);
    }

    @Override
    public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
        return target().getIndexes(catalogName, schemaName, tableName);
    }

    @Override
    public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
        return target().getProcedures(catalogName, schemaName, procedureName);
    }

    @Override
    public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
        return target().getProcedureParameters(catalogName, schemaName, procedureName);
    }

    @Override
    public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
        return target().getFunctions(catalogName, schemaName, functionName);
    }

    @Override
    public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName) throws Exception {
        return target().getFunctionParameters(catalogName, schemaName, functionName);
    }

    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
        return target().createStatement(query);
    }

    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
        return target().prepareQuery(statement);
    }

    @Override
    public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options) throws Exception {
        return target().executeQuery(statement, parameters, options);
    }

    @Override
    public void cancelQuery(IDataStatement statement) throws Exception {
        target().cancelQuery(statement);
    }

    @Override
    public IDataAccess getNext() throws Exception {
        return this.dataAccess;
    }
}
