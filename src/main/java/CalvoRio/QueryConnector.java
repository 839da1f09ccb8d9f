package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.PreparedResult;
import cdata.sql.QueryParameterCollection;

/**
 * The engine as the decomposed query sees it: the data access that runs the per-table and
 * subquery statements back through the top of the chain. ExecModel implements it. Other files call
 * some of its methods under other names; those are default methods that delegate to ExecModel's.
 */
public interface QueryConnector extends IDataAccess {
    /**
     * The connection the engine runs under.
     */
    ConnectionSettings getConnection();

    /**
     * The data access that runs statements from the top of the chain.
     */
    IDataAccess createDataAccess() throws Exception;

    void logExecuting(IDataStatement query);

    /**
     * Runs a statement against the engine's sources, answering system tables itself.
     */
    IResultSet executeStatement(IDataStatement statement, QueryParameterCollection parameters, int style) throws Exception;

    default ConnectionSettings getSettings() {
        return getConnection();
    }

    default IDataAccess getDataAccess() throws Exception {
        return createDataAccess();
    }

    /**
     * The data access that reads the tables of a LEFT SEMI join.
     */
    default IDataAccess getSemiJoinAccess() throws Exception {
        return createDataAccess();
    }

    default PreparedResult prepare(IDataStatement statement) throws Exception {
        return prepareQuery(statement);
    }

    default IResultSet executeSystemQuery(IDataStatement statement, QueryParameterCollection parameters, int style) throws Exception {
        return executeStatement(statement, parameters, style);
    }
}
