/*
 * Holds the per-statement settings of a query on one connection: the query, its parameters, a
 * timeout, a config, an owner and a table of context variables, all set and read through plain
 * accessors. Each instance takes a numeric id from a counter shared by every instance and keeps it
 * as a string. The config is built from the connection at construction, and getQueryPassThrough
 * reads it, so a later setConfig changes that answer. Context variable names are stored
 * lowercased, so writes and reads match whatever case the caller uses.
 */
package CalvoRio;

import cdata.sql.DataStatementConfig;
import cdata.sql.DataStatementStateStore;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class ConnectionStatement implements IDataStatement {

    private static AtomicLong idCounter = new AtomicLong();
    private String userStatementId;
    private IDataConnection connection;
    private SQLQuery query;
    private QueryParameterCollection queryParameters;
    private DataStatementConfig config;
    /**
     * Created on the first setContextVariable with a non-blank name and null until then;
     * getContextVariableNames treats null as no variables.
     */
    private Hashtable<String, String> contextVariables;
    private final DataStatementStateStore stateStore;
    private int timeout;
    private StatementBase owner;

    static {
        ConnectionStatement.idCounter.set(0L);
    }

    public ConnectionStatement(IDataConnection connection, SQLQuery query) {
        this.stateStore = new DataStatementStateStore(null);
        this.connection = connection;
        this.query = query;
        this.userStatementId = ConnectionStatement.nextStatementId() + "";
        // Built before any setConfig call, so getQueryPassThrough always has a config to read.
        this.config = DataStatementConfig.createBuilder(this.connection).build();
    }

    /**
     * incrementAndGet runs before the value is read, so the first id handed out is 1.
     */
    private static long nextStatementId() {
        long id = ConnectionStatement.idCounter.incrementAndGet();
        // Any counter value at or above 2147483647 is returned as 0; the counter itself is not
        // reset and keeps counting.
        if (id >= 2147483647L) {
            id = 0L;
        }
        return id;
    }

    @Override
    public IDataConnection getConnection() {
        return this.connection;
    }

    @Override
    public String getUserStatementId() {
        return this.userStatementId;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public SQLQuery getQuery() {
        return this.query;
    }

    @Override
    public void setQuery(SQLQuery query) {
        this.query = query;
    }

    @Override
    public QueryParameterCollection getQueryParameters() {
        return this.queryParameters;
    }

    @Override
    public void setQueryParameters(QueryParameterCollection queryParameters) {
        this.queryParameters = queryParameters;
    }

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean getQueryPassThrough() {
        return this.config.isQueryPassThrough();
    }

    @Override
    public String[] getContextVariableNames() {
        ArrayList<String> names = new ArrayList<>();
        if (this.contextVariables != null) {
            Enumeration keys = this.contextVariables.keys();
            while (keys.hasMoreElements()) {
                names.add((String) keys.nextElement());
            }
        }
        // The order of names follows Hashtable key enumeration, not the order in which the
        // variables were set.
        return names.toArray(new String[names.size()]);
    }

    @Override
    public String getContextVariableValue(String name) {
        // The name is lowercased the same way setContextVariable stored it, so "UserName" finds a
        // value set as "username".
        if (this.contextVariables != null && this.contextVariables.containsKey(name.toLowerCase())) {
            return this.contextVariables.get(name.toLowerCase());
        }
        return null;
    }

    @Override
    public void setContextVariable(String variableName, String variableValue) {
        if (StringUtils.isBlank(variableName)) {
            return;
        }
        if (this.contextVariables == null) {
            this.contextVariables = new Hashtable<>();
        }
        String key = variableName.toLowerCase();
        // Hashtable rejects null values, so a null variableValue throws NullPointerException here;
        // setting a name again in any case replaces the earlier value.
        this.contextVariables.put(key, variableValue);
    }

    @Override
    public DataStatementStateStore getStateStore() {
        return this.stateStore;
    }

    @Override
    public DataStatementConfig getConfig() {
        return this.config;
    }

    @Override
    public void setConfig(DataStatementConfig config) {
        this.config = config;
    }

    /**
     * Package-private, so only classes in this package can attach the owner that getOwner returns.
     */
    void setOwner(StatementBase owner) {
        this.owner = owner;
    }

    public StatementBase getOwner() {
        return this.owner;
    }
}
