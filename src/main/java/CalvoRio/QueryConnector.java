package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.JoinType;
import cdata.sql.PreparedResult;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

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
    IDataAccess createDataAccess();

    void logExecuting(IDataStatement query);

    /**
     * Runs a statement against the engine's sources, answering system tables itself.
     */
    IResultSet executeStatement(IDataStatement statement, QueryParameterCollection parameters, int style) throws Exception;

    default ConnectionSettings getSettings() {
        return getConnection();
    }

    default IDataAccess getDataAccess() {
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

    /**
     * Makes the definition of a statement run as part of another one.
     */
    QueryDefinition createQueryDefinition(IDataStatement query, SqlParser prepared, QueryParameterCollection qparams,
                                          QueryGuard guard);

    /**
     * Runs a definition; with isCall it is evaluated again and decomposed where the source cannot
     * run it, otherwise a SELECT goes to the source as it is.
     */
    IResultSet executeRecursionAware(QueryDefinition statement, int style, boolean isCall) throws Exception;

    /**
     * The operand that reads one table (or one set operation) of a decomposed query.
     */
    JoinNode createJoin(SqlStatement stmt, QueryContext queryContext, SqlTable table, JoinType joinType) throws Exception;

    default QueryDefinition createDefinition(IDataStatement parent, SqlParser parser, QueryParameterCollection parameters,
                                             ExecutionOptions options) {
        return createQueryDefinition(parent, parser, parameters, (QueryGuard) options);
    }

    /**
     * Makes the definition of a sub-query run under the parent statement.
     */
    default QueryDefinition prepare(IDataStatement parent, SqlParser parser, QueryParameterCollection parameters,
                                    ExecOptions options) {
        return createQueryDefinition(parent, parser, parameters, options);
    }

    default IResultSet execute(QueryDefinition statement, int style, boolean isCall) throws Exception {
        return executeRecursionAware(statement, style, isCall);
    }

    /**
     * How much of the statement the sources below the engine can run.
     */
    IQueryEvaluationResult evaluate(IDataStatement stmt) throws Exception;

    ExecOptions getExecOptions();
}
