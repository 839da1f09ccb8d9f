/*
 * Routes SQL statements through an engine that sits in front of a chain of data sources.
 * executeQuery is the entry point. Pass-through statements and ones the next source can take are
 * forwarded, and UPDATEs the source only partly supports are rewritten into a SELECT plus per-row
 * UPDATEs. Other SELECTs flow through executeAndRewrite, executeWithRewrites and executeWithTrace,
 * ending in a push-down or in a plan that RecursionHandler decomposes and runs. Tracing uses a
 * static map from thread name to QueryLog, and a statement finds its tracer through an id stored
 * in its root state store at the top of the chain. Metadata and transaction calls reach the chain
 * through protected hooks that a subclass may override.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.DataStatementStateStore;
import cdata.sql.DbOptions;
import cdata.sql.ErrorRecord;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.ILogger;
import cdata.sql.IPageResult;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.JoinType;
import cdata.sql.NormalizationOptionBuilder;
import cdata.sql.NormalizationOptions;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.ProxyIDataAccess;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnMeta;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectIntoStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlUpdateStatement;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.StatementType;
import cdata.sql.TableInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>The main SQL engine implementation.</p>
 * <p>The engine is attached to a chain of data sources: queries the next data source can process
 * entirely are pushed down to it, the rest are decomposed and executed by the engine.</p>
 *
 * @see cdata.sql.SqlBuilder
 */
public class ExecModel implements QueryConnector
{

  /**
   * Holds the SELECT test used by executeQuery and executeRecursionAware; the private constructor
   * keeps it from being instantiated.
   */
  static class SelectCheck
  {
    private SelectCheck()
    {
    }

    public static boolean isSelect(SQLQuery query) throws Exception
    {
      return query.getQuery().getStatementType().compareTo(StatementType.SELECT) == 0;
    }
  }

  /**
   * Engine-side cancellation. cancelQuery trips it when the source cannot cancel, executeWithTrace
   * resets it before each run, and every node built in createJoinNode receives it.
   */
  private CancellationGuard guard = new CancellationGuard();
  /**
   * Options for this instance. initPageSize writes the page size into them, and the planners and
   * ExecQueryDefinition read them.
   */
  private ExecOptions queryOptions;
  private ConnectionSettings connection;

  /**
   * A distinct number per instance, in creation order, shown in trace labels such as "instance #3"
   * when a query enters the engine.
   */
  private int instanceId = instanceCounter++;
  /**
   * Wraps the next data source; evaluation, bypass push-downs, metadata and transaction calls go
   * through it. executeTraced and the direct recursion path use a fresh ChainedDataAccess from
   * createDataAccess instead.
   */
  private DataAccessHandle accessChain;
  private static int instanceCounter = 0;

  /**
   * When the three-argument constructor sets it, createDataAccess uses this source instead of the
   * connection's default data access.
   */
  private IDataAccess fallbackAccess;

  /**
   * Key in a statement's root state store. It holds the trace id (the thread name) under which
   * getTracer looks up the tracer.
   */
  public static final String TRACER_ID_KEY = "TracerIdStatementStateStoreKey";
  /**
   * When a Boolean is stored under this key, executeAndRewrite uses it instead of isPlainStatement
   * to decide whether the result is rewritten as a top-of-chain result.
   */
  public static final String EXECUTED_FROM_TOP_KEY = "ExecutedFromTopOfChain";

  public static boolean tracingEnabled = false;
  /**
   * Level handed to each new trace session and memory sink in beginTrace.
   */
  public static int traceLevel = 0;
  /**
   * Tracers keyed by thread name. The map is static, so all instances share it, and a thread has
   * at most one registered tracer at a time.
   */
  private static Hashtable<String, QueryLog> tracers = new Hashtable<>();

  public static boolean disableTracing = false;
  public static boolean forceTracing = false;

  public static void beginTrace() throws Exception
  {
    // With no name, the trace also keeps an in-memory TraceSink; the named overload passes false
    // and gets none.
    beginTrace(null, true);
  }

  public static void beginTrace(String traceName) throws Exception
  {
    beginTrace(traceName, false);
  }

  public static void beginTrace(String traceName, boolean mem)
  {
    QueryLog tracer = new TraceEntry(new TraceSession(traceLevel, traceName, false),
            mem ? new TraceSink(traceLevel) : null);
    // Replaces any tracer already registered under this thread's id.
    tracers.put(currentTraceId(), tracer);
  }

  public static TraceSummary endTrace() throws Exception
  {
    String currentThread = currentTraceId();
    if (tracers.containsKey(currentThread))
    {
      QueryLog tracer = tracers.get(currentThread);
      String plan;
      try
      {
        // The plan is read before the tracer is finished, and finish runs even when reading the
        // plan throws.
        plan = tracer.getPlan();
      }
      finally
      {
        tracer.finish();
      }

      tracers.remove(currentThread);
      return new TraceResult(plan);
    }
    // Null tells the caller that no trace was registered for this thread.
    return null;
  }

  public static String currentTraceId()
  {
    return ExplainSupport.currentThreadName();
  }

  /**
   * Registers the explain formatter as the tracer of the current thread
   * when the statement has no tracer attached yet.
   */
  static boolean registerTrace(IDataStatement stmt, ExplainSupport explainSupport) throws Exception
  {
    QueryLog tracer = getTracer(stmt);
    if (tracer instanceof NullTracer)
    {
      tracers.put(currentTraceId(), explainSupport.createFormatter());
      // True tells the caller it installed the formatter and should end it with finishTrace; false
      // means an existing tracer stays in place.
      return true;
    }
    else
    {
      return false;
    }
  }

  static TraceSummary finishTrace() throws Exception
  {
    return endTrace();

  }

  /**
   * <p>Creates the instance of SQL engine.</p>
   * <p><b>Note:</b> <i>the instance itself cannot be passed as <code>dataAccess</code>.</i></p>
   * @param dataAccess IDataAccess instance to pass SQL queries to.
   */
  public ExecModel(IDataAccess dataAccess)
  {
    // Rejects a null source, and rejects the instance itself, which would make the chain route
    // back into this engine.
    Assertions.check(dataAccess != null, "You should pass data source instance to ExecModel c-tor");
    Assertions.check(dataAccess != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
    // No connection is attached, so the metadata cache and function registration are skipped, and
    // initPageSize returns at once without touching the default options.
    accessChain = new DataAccessHandle(null, dataAccess);
    queryOptions = ExecOptions.DEFAULT;
    initPageSize();
  }

  public ExecModel(IDataConnection conn, IDataAccess dataAccess)
  {
    this(conn, dataAccess, ExecOptions.DEFAULT);
  }

  public ExecModel(IDataConnection conn, IDataAccess dataAccess, IDataAccess fallbackAccess)
  {
    this(conn, dataAccess, ExecOptions.DEFAULT);
    // Set after the delegated constructor has run, so only createDataAccess sees it; the chain
    // built there uses dataAccess alone.
    this.fallbackAccess = fallbackAccess;
  }

  public ExecModel(IDataConnection conn, IDataAccess dataAccess, ExecOptions options)
  {
    // The cast requires conn to be null or a ConnectionSettings; any other IDataConnection fails
    // here with a ClassCastException.
    connection = (ConnectionSettings) conn;
    Assertions.check(dataAccess != null, "You should pass data source instance to ExecModel c-tor");
    Assertions.check(dataAccess != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
    // The source may come back wrapped in the metadata cache; evaluate unwraps such proxies again
    // before asking for an evaluator.
    accessChain = new DataAccessHandle(connection, withMetadataCache(connection, dataAccess));
    // Functions are registered before options are set. initPageSize comes last because it writes
    // into queryOptions and may throw when the connection asks for a page size it does not supply.
    registerFunctions();
    queryOptions = new ExecOptions(options);
    initPageSize();
  }

  /**
   * With the CacheMetadata property on, the source's metadata is read through the metadata cache
   * (MetadataCacheDataAccess), kept in the cache database the cacheprovider and cacheconnection
   * properties name; otherwise the source is used as it is.
   */
  private static IDataAccess withMetadataCache(ConnectionSettings connection, IDataAccess dataAccess)
  {
    if (connection instanceof ConnectionContext && connection.getBooleanProperty("CacheMetadata", false))
      return new MetadataCacheDataAccess((ConnectionContext) connection, dataAccess);
    return dataAccess;
  }

  protected ExecModel(IDataConnection conn)
  {
    connection = (ConnectionSettings) conn;
    // With a null source in the chain, the protected fetch and transaction hooks fail their
    // assertions unless a subclass overrides them. initPageSize and registerFunctions are not
    // called here.
    accessChain = new DataAccessHandle(connection, null);
    queryOptions = ExecOptions.DEFAULT;
  }

  @Override
  public ConnectionSettings getConnection()
  {
    return connection;
  }

  /**
   * Asks the next source (the one a decorator such as the metadata cache wraps) how much of the
   * statement it can execute, or the connection's evaluator when that source is not an
   * IQueryEvaluation. An EXPLAIN of an explain query is answered by a local QueryEvaluator.
   */
  @Override
  public IQueryEvaluationResult evaluate(IDataStatement stmt) throws Exception
  {
    IQueryEvaluation queryEval;
    IDataAccess target = accessChain.getTarget();
    // A decorator of the source (the metadata cache) answers as the source it wraps
    while (target instanceof ProxyIDataAccess)
      target = ((ProxyIDataAccess) target).getTarget();
    if (target instanceof IQueryEvaluation)
    {
    	queryEval = (IQueryEvaluation)target;
    }
    else
    	queryEval = getConnection().getQueryEvaluation();

    // Start time for the evaluation-time entry, which is logged only when evaluation succeeds.
    long start = System.currentTimeMillis();
    QueryLog tracer = getTracer(stmt);
    // An EXPLAIN whose text is itself an explain query is evaluated locally against the base
    // connection. This skips the source's evaluator and the timing entry.
    if (ExplainSupport.isExplain(stmt) && ExplainSupport.isExplainQuery(stmt.getQuery().getQuery()))
    	return new QueryEvaluator(getConnection().getBaseConnection()).evaluate(stmt);

    IQueryEvaluationResult res;
    try
    {
      // A statement with an UPDATE part is evaluated through canExecuteCUD with the bare SQLQuery;
      // every other statement goes through canExecute with the whole statement.
      if (stmt.getQuery().getQuery().getUpdate() != null)
      {
        res = queryEval.canExecuteCUD(stmt.getQuery());
      }
      else
        res = queryEval.canExecute(stmt);
    }
    catch (Exception exc)
    {
      if (ExplainSupport.isExplain(stmt) && !ExplainSupport.isStrict(stmt))
      {
        /* In EXPLAIN mode a failed evaluation is only logged
        unless the statement requires strict evaluation */
        tracer.log(LogMessage.of("Query evaluation failed: " + StringUtil2.describe(exc)), TraceLevel.WARNING);
        // ResultInfo.None lets a non-strict EXPLAIN continue as if the source could execute none
        // of the statement.
        return new FixedEvaluationResult(ResultInfo.None);
      }
      else
        throw exc;
    }

    tracer.log(LogMessage.EVALUATION_TIME.withText(System.currentTimeMillis() - start + LogMessage.MILLISECONDS.text()), TraceLevel.INFO);
    return res;
  }

  @Override
  public ExecOptions getExecOptions()
  {
    return queryOptions;
  }

  @Override
  public ChainedDataAccess createDataAccess()
  {
    // Each call builds a new ChainedDataAccess from the connection and the fallback source chosen
    // below.
    return new ChainedDataAccess(getConnection(), getFallbackAccess());
  }

  private IDataAccess getFallbackAccess()
  {
    if (fallbackAccess != null)
      return fallbackAccess;
    else
    {
      return getConnection().getDefaultDataAccess();
    }
  }

  @Override
  public QueryDefinition createQueryDefinition(IDataStatement query, SqlParser prepared,
                                               QueryParameterCollection qparams, QueryGuard guard)
  {
    ExecQueryDefinition definition = new ExecQueryDefinition(query, new SQLQuery(prepared, query.getQuery().getCommandType()), qparams, guard, queryOptions);
    // Merge optimization applies only to statements from outside the engine, not already
    // QueryDefinitions. It is skipped when either the options or the DisableMergeOptimization
    // connection property turn it off.
    if (!(query instanceof QueryDefinition) && !queryOptions.isMergeOptimizationDisabled() &&
            !connection.getBooleanProperty("DisableMergeOptimization", false))
    {
      definition.applyMergeOptimization(prepared.getSelect(), this);
    }
    return definition;
  }

  @Override
  public JoinNode createJoin(SqlStatement stmt, QueryContext queryContext, SqlTable table, JoinType joinType) throws Exception
  {
    // When the next source is another QueryConnector and the statement is not a UNION, that
    // connector builds the join node; otherwise this engine builds it.
    if (canDelegate(stmt))
    {
      QueryConnector connector = ((QueryConnector) accessChain.getTarget());
      return connector.createJoin(stmt, queryContext, table, joinType);
    }
    else
        return createJoinNode(stmt, queryContext, table, joinType);
  }

  public boolean isPlainStatement(IDataStatement stmt)
  {
    // A statement not yet wrapped in a QueryDefinition came straight from the caller, so it counts
    // as the top of the chain.
    return !(stmt instanceof QueryDefinition);
  }

  public String instanceLabel(int id)
  {
    return "instance #" + String.valueOf(id);
  }

  @Override
  public void logExecuting(IDataStatement query)
  {
    ConnectionSettings conn = getConnection();
    ILogger logger = conn.getLogger();
    if (logger != null)
    {
      // Logged at level 3, tagged with the user connection and statement ids. The message is built
      // lazily from the original SQL text, or from the rebuilt statement text when no original is
      // kept.
      logger.log(3, LogCategory.QUERY_EXECUTION.withConnId
              (conn.getConnectionProperty("_userconnection")).withQryId
              (query.getUserStatementId()),
              () -> {
          String queryText = query.getQuery().getQuery().getOriginal();
          if (queryText == null)
            queryText = query.getQuery().getQuery().getStatement().toString();
          return MessageFormatter.format("Executing query: [{0}]",
              new Object[] {queryText});
      });
    }
  }

  static SourceBinding findSourceBinding(IDataStatement statement,
                                                 QueryLog logger) throws Exception
  {
    // Only a SELECT with a main table can bind; any other statement yields null.
    if (statement.getQuery() == null ||
        statement.getQuery().getQuery() == null ||
        statement.getQuery().getQuery().getSelect() == null ||
        statement.getQuery().getQuery().getSelect().getTable() == null)
      return null;

    SqlTable table = statement.getQuery().getQuery().getSelect()
        .getTable();
    if (!table.isSourceTable())
      return null;

    String tableName = table.getName();
    String tableAlias = table.getAlias();
    QueryDefinition res;
    // Walks from the statement up through its parent definitions. The nearest one holding a
    // binding for the table name wins, and reaching a plain statement ends the walk with null.
    while (statement instanceof QueryDefinition)
    {
      res = (QueryDefinition) statement;
      BoundTable meta = res.findBinding(tableName);
      if (meta != null)
      {
        SourceBinding binding = new SourceBinding(res, tableName, tableAlias, meta);
        // The trace shows whether the binding already holds a result (cached) or will be fused
        // with the source result.
        logger.log(LogMessage.SOURCE_BINDING
            .withText (tableName
                + LogMessage.BINDING_SEPARATOR.text()
                + (binding.hasResult() ? LogMessage.BINDING_CACHED.text() : LogMessage.BINDING_FUSED.text()) 
                + tableAlias), 
                TraceLevel.COMMENTS);
        return binding;
      }
      statement = res.getParent();
    }
    return null;
  }

  private void initPageSize() throws RuntimeException
  {
    // Without a connection there are no page-size settings, so the options are left as they are.
    if (connection == null)
      return;

    int pageSize = -1;
    boolean throwEx = true;
    // PageSizeValueSource chooses where the size comes from: Fixed, ConnectionString, or anything
    // else (default Other), which reads SQLEngineCacheSize.
    String querySource = connection.getOption(DbOptions.PageSizeValueSource, "Other");
    if (SqlColumnUtils.equalsIgnoreCase(querySource, "Fixed"))
    {
      // The engine page size is five times the configured one; for example, FixedPageSize 100
      // gives 500. A missing FixedPageSize yields 5 × -1 = -5, which fails the check below.
      pageSize = 5 * connection.getOption(DbOptions.FixedPageSize, -1);
    }
    else if (SqlColumnUtils.equalsIgnoreCase(querySource, "ConnectionString"))
    {
      String pageSizeStr = connection.getConnectionProperty("PageSize");
      if (pageSizeStr != null)
      {
        try
        {
          pageSize = new Integer(pageSizeStr).intValue();
        }
        catch (Exception e)
        {
          LogHelper.log(2,
              () -> "Wrong connection property 'PageSize' value: " + pageSizeStr + "["
                  + e.getMessage() + "]",
              connection.getLogger());
        }
      }
      else
      {
        LogHelper.log(2,
            () -> "Connection property 'PageSize' is not initialized",
            connection.getLogger());
      }
      // Applied even after a missing or unparsable property. pageSize then stays -1, becomes -5,
      // and the method throws below.
      pageSize = 5 * pageSize;
      throwEx = true;
    }
    else
    {
      // In this mode a missing or bad SQLEngineCacheSize is not an error; -1 is stored as the page
      // size.
      throwEx = false;
      String cacheSize = connection.getConnectionProperty("SQLEngineCacheSize");
      pageSize = -1;
      if (cacheSize != null)
      {
        try
        {
          pageSize = new Integer(cacheSize).intValue();
        }
        catch (Exception e)
        {
          LogHelper.log(2,
              () -> "Wrong connection property 'SQLEngineCacheSize' (default value will be used): " + cacheSize + "["
                  + e.getMessage() + "]",
              connection.getLogger());
        }
      }
    }

    // Only the Fixed and ConnectionString modes can throw, and only when the resulting size is
    // zero or negative.
    if (pageSize > 0 || !throwEx)
    {
      queryOptions.setPageSize(pageSize);
    }
    else throw new RuntimeException("Page size is either wrong or not assigned.");
  }

  private JoinNode createJoinNode(SqlStatement stmt, QueryContext queryContext, SqlTable table, JoinType joinType)
          throws Exception
  {
    // Rows are de-duplicated only when the node is not part of a join and the statement itself
    // asks for DISTINCT.
    boolean distinct = joinType == JoinType.NONE &&
            stmt instanceof SqlQueryStatement &&
            ((SqlQueryStatement) stmt).isDistinct();
    if (stmt instanceof SqlSelectUnionStatement)
    {
      SqlSelectUnionStatement union = (SqlSelectUnionStatement) stmt;
      // INTERSECT and EXCEPT get their own nodes; every other union type is handled by UnionNode.
      switch (union.getUnionType())
      {
        case INTERSECT:
          return new IntersectNode(accessChain, this, union, joinType,
                  guard, distinct, queryContext);
        case EXCEPT:
          return new ExceptNode(accessChain, this, union, joinType,
                  guard, distinct, queryContext);
        default:
          return new UnionNode(accessChain, this, union, joinType,
                  guard, distinct, queryContext);
      }
    }
    // A non-union statement is read as a push-down of the table to the source.
    return new PushdownResultSet(accessChain, this, table, joinType,
            guard, distinct, queryContext);
  }

  public static QueryLog getTracer(IDataStatement statement)
  {
    if (statement == null)
      return NullTracer.instance();
    
    // The id is read from the root state store, so nested definitions share the tracer their top
    // statement recorded. An id whose tracer has already been removed falls back to NullTracer.
    String id = (String) statement.getStateStore().getRootStateStore().get(ExecModel.TRACER_ID_KEY);
    if (id != null && tracers.containsKey(id))
      return tracers.get(id);
    else
    {
      return NullTracer.instance();
    }
  }

  public static boolean chainContainsExecModel(IDataAccess da) throws Exception
  {
    // Starts at da itself and follows getNext until one link is an ExecModel or the chain ends.
    IDataAccess currDA = da;
    while (currDA != null)
    {
      if (currDA instanceof ExecModel)
        return true;
      else
        currDA = currDA.getNext();
    }
    return false;
  }

  private IResultSet executeRecursive(final QueryDefinition qd, final int style,
                                           final QueryPushdownPlanner plan,
                                           final String reason, final boolean correctTypeInfo) throws Exception
  {
    // The handler both executes the plan and is the result set the lambda returns.
    final RecursionHandler rc = new RecursionHandler(this);
    QueryLog tracer = getTracer(qd);
    return TraceScope.run(tracer, rc,
        () -> {
        boolean isSelectDistinct = qd.getQuery() != null &&
          qd.getQuery().getQuery() != null &&
          qd.getQuery().getQuery().getSelect() != null &&
          qd.getQuery().getQuery().getSelect().isDistinct();
        boolean isJoin = qd.getQuery() != null &&
          qd.getQuery().getQuery() != null &&
          qd.getQuery().getQuery().getSelect() != null &&
          qd.getQuery().getQuery().getSelect().isJoinQuery();
        // Every decomposition opens a DECOMPOSE entry. A DISTINCT select adds a
        // distinct-projection marker to the text, and the flag records whether type info is being
        // corrected.
        tracer.enter(qd,
          TraceAction.DECOMPOSE
            .withText (isSelectDistinct ? " ++ distinct projection ++ " + reason : reason)
            .withFlag (correctTypeInfo));
        // A join adds a JOIN entry, which is closed in finally together with any exception.
        if (isJoin)
          tracer.enter(qd, TraceAction.JOIN);

        Exception ex = null;
        try
        {
          rc.execute(qd, style, plan);
        }
        catch (Exception exc)
        {
          ex = exc;
          throw ex;
        }
        finally
        {
          if (isJoin)
            tracer.leave(ex, rc);
        }
        return rc;
      });
  }

  private IResultSet executeTraced(final IDataStatement qd, final QueryParameterCollection qparams, 
      final int style) throws Exception
  {
    QueryLog tracer = getTracer(qd);
    return TraceScope.run(tracer,
        () -> {
          // Logs the query, opens a PUSHDOWN entry, then sends the statement to a fresh
          // ChainedDataAccess rather than through accessChain.
          logExecuting(qd);
          tracer.enter(qd,TraceAction.PUSHDOWN);
          return createDataAccess().executeQuery(qd, qparams, style);
        });
  }

  /**
   * Runs an UPDATE the source can only partly execute. Each SET value first becomes a select
   * column: a column reference as is, a literal as a constant, a one-column sub-query as its value
   * through resolveSetValues; any other expression fails with 393220. With a FROM clause, the
   * update becomes a SELECT yielding the new values plus the target's columns, followed by one
   * parameterized UPDATE per row. Without one, a rebuilt statement is pushed down once.
   */
  private IResultSet executeUpdate(IDataStatement query, SqlUpdateStatement update,
                                    QueryParameterCollection qparams, int style) throws Exception
  {
    SqlTable table = update.getTable();
    SqlCollection from = update.getFromClause();
    SqlCollection<SqlColumn> setValues = update.getColumns();
    SqlCollection<SqlColumn> setColumns = new SqlCollection<>();
    SqlSelectStatement[] subQueries = new SqlSelectStatement[setValues.size()];
    for (int i = 0; i < setValues.size(); i++)
    {
      SqlColumn col = setValues.get(i);
      SqlExpression expr = col.getValueExpr();
      if (expr instanceof SqlColumn)
      {
        subQueries[i] = null;
        setColumns.add((SqlColumn) col.getValueExpr());
      }
      else if (expr instanceof SqlValueExpression)
        setColumns.add(new SqlConstantColumn((SqlValueExpression) expr));
      else if (expr instanceof SqlSubQueryExpression)
      {
        SqlQueryStatement squery = ((SqlSubQueryExpression) expr).getQuery();
        // Only a plain SELECT, not a SELECT INTO, may supply an assigned value.
        if (squery instanceof SqlSelectStatement &&
            !(squery instanceof SqlSelectIntoStatement))
        {
          subQueries[i] = (SqlSelectStatement) squery;
          // A null placeholder keeps positions aligned; resolveSetValues replaces it with the
          // sub-query's single value.
          setColumns.add(null);
        }
        else
          throw ErrorFactory.create(new ErrorRecord(
              393220, "Expression cannot be assigned in UPDATE statement"));
      }
      else
        throw ErrorFactory.create(new ErrorRecord(
            393220, "Expression cannot be assigned in UPDATE statement"));
    }

    // Must run before the wildcard is appended below, so the n set values keep indices 0 to n-1 in
    // the SELECT.
    setColumns = resolveSetValues(setColumns, subQueries, qparams);

    if (from != null && from.size() != 0)  //correlated update
    {
      // The target's wildcard adds its columns after the set values; these later columns identify
      // each row to update.
      setColumns.add(new SqlWildcardColumn(table));
      SqlSelectStatement stmt = new SqlSelectStatement(
          update.getDialectProcessor());
      stmt.setColumns(setColumns);
      SqlConditionNode criteria = update.getCriteria();
      stmt.setCriteria(criteria);
      stmt.setTables(from);
      // "FROM u" alone joins the target table implicitly, as in T-SQL.
      if (from.stream().noneMatch(t -> StringUtils.equalsIgnoreCase(((SqlTable) t).getAlias(), table.getAlias())))
      {
        stmt.setTables((SqlCollection<SqlTable>) from.clone());
        // The target table is placed first in the SELECT's table list so its wildcard and its
        // columns resolve.
        stmt.getTables().add(0, table);
      }
      stmt.setParameterList(update.getParameterList());

      SqlParser modStmt = new SqlParser(stmt);
      // The generated SELECT is normalized with the connection's options before it is wrapped in a
      // definition.
      SqlParser.normalize(modStmt, connection, connection.getNormalizationOptions());
      QueryDefinition select = createQueryDefinition(query, modStmt, qparams, null);
      IResultSet rows = createDataAccess().executeQuery(select, qparams, 0);
      try
      {
      // Parameters are named by 1-based column position and written with an @ prefix, for example
      // @1.
      String prefix = "@";

      StringBuilder suffix = new StringBuilder ("UPDATE ");
      suffix.append(SqlBuilder.createBuilder().buildTable(table)).append(" SET ");
      QueryParameterCollection parameters = new QueryParameterCollection();
      ColumnInfo[] meta = rows.getMetadata();
      // Example: SET a = x.v, b = 5 with target t(c1, c2) gives the columns [x.v, 5, c1, c2] and
      // the prefix UPDATE t SET [a]=@1, [b]=@2. All four columns get a parameter typed from the
      // result metadata.
      for (int i = 0; i < meta.length; i++)
      {
        String name = Integer.valueOf(i + 1).toString();
        parameters.add(new QueryParameter(name, meta[i].getDataType(),
            null));
        if (i < setValues.size())
        {
          if (i > 0)
            suffix.append(", ");
          suffix.append("[").append(setValues.get(i).getColumnName()).append("]");
          suffix.append("=").append(prefix).append(name);
        }
      }


      // One parameter collection serves every row; each row overwrites the values before its
      // UPDATE runs.
      int count = 0;
      while (rows.next())
      {
        StringBuilder upd = new StringBuilder ();
        upd.append(suffix).append(" WHERE ");
        for (int i = 0; i < meta.length; i++)
        {
          QueryParameter param = parameters.get(i);
          Object value = rows.getValue(i);
          param.setValue(value);
          // Columns past the set values form the WHERE clause; only the first one gets no AND. A
          // null becomes IS NULL because an = comparison with NULL never matches. The example row
          // (7, 5, 1, null) gives WHERE [c1]=@3 AND [c2] IS NULL.
          if (i >= setValues.size())
          {
            if (i > setValues.size())
              upd.append(" AND ");
            upd.append("[").append(meta[i].getColumnName()).append("]");
            if (value == null)
              upd.append(" IS NULL");
            else
              upd.append("=").append(prefix).append(param.getName());
          }
        }

        SqlParser statement = SqlParser.Parse(upd.toString());
        QueryDefinition definition = createQueryDefinition(query, statement, qparams, null);
        IResultSet res = executeTraced(definition, parameters, style);
        // The returned count is the sum of rows affected by each per-row UPDATE.
        count += res.getRowsAffected();
      }
      return new RowsAffectedResult(count);
      }
      finally
      {
        rows.close();
      }
    }
    else
    {
      // Without FROM, one UPDATE is pushed down. Each SET item whose resolved entry is a different
      // object is rebuilt as a column carrying the resolved expression, so a sub-query assignment
      // becomes its constant value.
      SqlUpdateStatement upd = (SqlUpdateStatement) update.clone();
      SqlCollection<SqlColumn> columns = upd.getColumns();
      for (int i = 0; i < setValues.size(); i++)
      {
        SqlColumn col = setValues.get(i);
        if (setValues.get(i) != setColumns.get(i))
          columns.set(i, new SqlGeneralColumn(col.getTable(), col.getColumnName(),
              col.getAlias(), setColumns.get(i).getExpr()));
      }
      upd.setColumns(columns);
      QueryDefinition definition = createQueryDefinition(query, new SqlParser(upd), qparams, null);
      return executeTraced(definition, qparams, style);
    }
  }

  private SqlCollection<SqlColumn> resolveSetValues(SqlCollection<SqlColumn> setColumns,
                                                    SqlSelectStatement[] subQueries,
                                                    QueryParameterCollection qparams) throws Exception
  {
    for (int i = 0; i < subQueries.length; i++)
    {
      SqlSelectStatement query = subQueries[i];
      if (query != null)
      {
        // A SET sub-query must select exactly one column and return exactly one row. No row and a
        // second row each raise their own error; more than one column raises 393217.
        if (query.getColumns().size() == 1)
        {
          IDataStatement stmt = createStatement(new SQLQuery(new SqlParser(query), AbstractDriverAccess.COMMAND_TYPE_1));
          IResultSet res = createDataAccess().executeQuery(stmt, qparams, 0);
          try
          {
          res.absolute(-1);
          if (res.next())
          {
            // The single value becomes a constant typed by the result's first column.
            SqlConstantColumn c2 = new SqlConstantColumn(new SqlValueExpression
                    (new SqlValue(res.getMetadata()[0].getDataType(),
                    res.getValue(0), null)));
            if (!res.next())
              setColumns.set(i, c2);
            else
              throw ErrorFactory.create(new ErrorRecord(
                "Result of the SELECT query is not scalar value in the SET clause."));
          }
          else
              throw ErrorFactory.create(new ErrorRecord(
                      "Result of the SELECT query in the SET clause is empty."));
          }
          finally
          {
            res.close();
          }
        }
        else
          throw ErrorFactory.create(new ErrorRecord(
                  393217, "Multiple values cannot be assigned in the SET clause"));
      }
    }
    return setColumns;
  }

  @Override
  public IResultSet executeRecursionAware(final QueryDefinition statement,
                                          final int style,
                                          final boolean isCall) throws Exception
  {
    QueryLog tracer = getTracer(statement);
    IResultSet res = null;
    // A call (a recursion step) is planned and decomposed here. Otherwise only a SELECT is
    // accepted, and it is pushed down unchanged.
    if (isCall)
    {
      SQLQuery query = statement.getQuery();
      QueryPushdownPlanner factoryCalc = new QueryPushdownPlanner(query.getQuery(),
                         getConnection(), queryOptions, tracer);
      
      // A RecursiveSelect may report that re-evaluation is not needed. The planner then runs
      // without a fresh evaluation result, and the trace reason notes the bypass.
      boolean recompute = true;
      if (query.getQuery().getSelect() instanceof RecursiveSelect)
      {
        RecursiveSelect selExp = (RecursiveSelect) query.getQuery().
            getSelect();
        recompute = selExp.needsReevaluation();
      }
      if (recompute)
      {
        IQueryEvaluationResult resInfo = evaluate(statement); 
        factoryCalc.applyEvaluationResult(resInfo, true);
        tracer.logEvaluation(resInfo, factoryCalc.getExecutionTips());
      }
      res = executeRecursive(statement, style, factoryCalc, "Direct recursion" +
              (!recompute ? " (re-evaluation bypassed)" : ""), true);
    }
    else
    {
      if (SelectCheck.isSelect(statement.getQuery()))
      {
        tracer.log(LogMessage.DIRECT_EXECUTION, 
            TraceLevel.ACTION);
        logExecuting(statement);
        IDataAccess da = createDataAccess();
        tracer.logPushdown(statement);
        // Runs with the definition's own parameters, not with any supplied by a caller.
        res = da.executeQuery(statement, statement.
                getQueryParameters(), style);
      }
      else
    	  throw ErrorFactory.create(new ErrorRecord(
    			  393220, "Provider doesn't support query: " + 
    			  SqlBuilder.createBuilder().build(statement.getQuery().getQuery().getStatement())));
    }
    return res;
  }

  @Override
  public void connect() throws Exception
  {
    accessChain.connect();
  }

  @Override
  public void disconnect() throws Exception
  {
    accessChain.disconnect();
  }

  @Override
  public IDataAccess getNext() throws Exception
  {
    return accessChain.getTarget();
  }

  private IResultSet executeCompleteQuery(IDataStatement definition,
                                          QueryParameterCollection qparams, int style,
                                          QueryEvaluator qEval) throws Exception
  {
    SqlParser query = definition.getQuery().getQuery();
    SqlTable table = query.getStatement().getTable();
    // Only system-catalog tables are answered by the local evaluator, after imports are removed;
    // anything else returns null so the caller pushes the statement down.
    if (table != null && SystemCatalog.isSystemTable(table.getCatalog(),
            table.getSchema(), table.getName()))
    {
      QueryDefinition noimports = createQueryDefinition(definition,
          QueryRewriter.removeImports(query, connection.getBaseConnection()), qparams, null);
      return qEval.executeQuery(noimports, qparams, style);
    }
    return null;
  }

  @Override
  public IResultSet executeStatement(final IDataStatement statement,
                                      final QueryParameterCollection qparams, 
                                      final int style) throws Exception
  {
    // Null means "not handled here": a provider target or a pass-through statement always falls
    // back to the caller's push-down.
    if (accessChain.getTarget() instanceof ProviderDataAccess)
      return null;
    if (statement.getQueryPassThrough())
      return null;

    QueryLog tracer = getTracer(statement);
    return TraceScope.run(tracer,
        () -> {
          tracer.enter(statement,TraceAction.METADATA);
          IDataConnection conn = statement.getConnection();
          // When the statement's connection is a ConnectionSettings, it is evaluated against that
          // connection's base connection.
          QueryEvaluator evaluator =
              new QueryEvaluator(conn instanceof ConnectionSettings ? 
                  ((ConnectionSettings) conn).getBaseConnection() 
                  : conn);
          IQueryEvaluationResult res = evaluator.evaluate(statement);
          ResultInfo info = res.getResultInfo();
          tracer.log(LogMessage.METADATA_EVALUATED, TraceLevel.INFO);
          switch (info)
          {
            // Complete means pure metadata; only system-catalog tables get a result, and others
            // return null.
            case Complete:
            {
              return executeCompleteQuery(statement, qparams, style, evaluator);
            }
            // Partial means mixed metadata and data; the statement is decomposed in the engine
            // through a fresh definition.
            case Partial:
              QueryPushdownPlanner executionPlan = new QueryPushdownPlanner(
                      statement.getQuery().getQuery(), getConnection(), queryOptions,
                      tracer);
              executionPlan.applyEvaluationResult(res, false);
              tracer.logEvaluation(res, executionPlan.getExecutionTips());
              QueryDefinition definition = createQueryDefinition(statement, statement.getQuery().getQuery(),
                  qparams, null);
              return executeRecursive(definition, style, executionPlan,
                  "Execution of complex meta-data or mixed meta-data/data query.", false);
            case None:
              return null;
            default:
              return null;
          }
        });
  }

  private IResultSet executeBypassable(IDataStatement stmt, QueryParameterCollection qparams, 
      int style, boolean rewriteResults, String trace, boolean correctTypeInfo) throws Exception
  {
    // When results are rewritten, metadata and system-table handling is tried first; a null result
    // there sends the statement to the source.
    if (rewriteResults)
    {
      IResultSet result = executeStatement(stmt, qparams, style);
      if (result != null)
        return result;
    }

    QueryLog tracer = getTracer(stmt);
    return TraceScope.run(tracer,
        () -> {
      tracer.enter(stmt, TraceAction.BYPASS.withText(trace)
          .withFlag(correctTypeInfo));
      IResultSet res = accessChain.executeQuery(stmt,
          qparams, style);
      if (rewriteResults)
      {
        // Wraps the source result with the statement's LIMIT, when it has one.
        res = limitResults(stmt, res);
      }
      return res;
    });
  }

  private IResultSet executeAndRewrite(IDataStatement statement, QueryParameterCollection qparams, 
      int style) throws Exception
  {

    SqlParser query = statement.getQuery().getQuery();
    
    // With no SELECT part, the stored parse failure is rethrown, or a generic error when none was
    // recorded.
    if (query.getSelect () == null)
		{
			Exception ex = query.failedParseException;

			if (ex == null)
				ex = new Exception("Wrong query object");

			throw ex;
		}

    // Taken before execution, because normalizeForRewrite and the retry modifiers may replace or
    // change the statement's parser. The result is rewritten against the query as first given.
    SqlParser original = (SqlParser) query.clone();

    
		DataStatementStateStore statStore = statement.getStateStore();
		
		// An EXECUTED_FROM_TOP_KEY entry overrides the plain-statement test when present.
		boolean atTopOfChain = statStore.containsKey(ExecModel.EXECUTED_FROM_TOP_KEY) == true ?
				(Boolean) statStore.get(ExecModel.EXECUTED_FROM_TOP_KEY) : isPlainStatement(statement);
		

    boolean sourceResolvesAliases = connection.getOption(DbOptions.SourceResolvesAliases, false);
    // Types and aliases are corrected only by the outermost engine, only for a top-level
    // statement, and only when the source does not resolve aliases itself.
    boolean correctTypeInfo = !sourceResolvesAliases && 
        atTopOfChain && 
        isOutermostExecModel();
    Hashtable<String, String> mapping = new Hashtable<>();
    IResultSet res = executeWithRewrites(statement,
                                         qparams, style,
                                         correctTypeInfo, mapping);

    if (!atTopOfChain) //not executed from top of chain, return internal result set
      return res;

    // A scope-identity query's result is returned untouched.
    if (SqlUtilities.isScopeIdentityQuery(original))
    	return res;

    if (getExecOptions().isResultRewriteEnabled ())
    {
      SqlQueryStatement select = original.getSelect();
      boolean aliasesResolved = sourceResolvesAliases;
      if (select != null)
      {
        SqlStatement nestedQuery;
        Hashtable<String, String> map = null;
        // For a UNION, the result's own metadata describes the output. A synthetic SELECT is built
        // from it with aliases treated as resolved, and a table named DUMMY is used when the union
        // has no table.
        if (select instanceof SqlSelectUnionStatement)
        {
          aliasesResolved = true;
          ColumnInfo[] info = res.getMetadata();
          SqlCollection<SqlColumn> meta = new SqlCollection<>();
          for (ColumnInfo cl : info)
          {
            SqlColumn col;
            if (StringUtil2.isNullOrEmpty(cl.getTableAlias()))
              col = new SqlGeneralColumn (cl.getColumnName(),
                              cl.getColumnAlias());
            else
              col = new SqlGeneralColumn(
                    SqlTable.createBuilder(cl.
                    getCatalogName(),
                      cl.
                    getSchemaName(),
                    cl.getTableAlias()).build(),
                    cl.getColumnName(), cl.
                    getColumnAlias());
            SqlColumnMeta colMeta = new SqlColumnMeta(cl);
            col.setMetadata(colMeta);
            meta.add(col);
          }
          nestedQuery = new SqlSelectStatement(null);
          ((SqlSelectStatement) nestedQuery).
                  setColumns(meta);

          SqlTable sourceTable = select.getTable();
          SqlTable table = sourceTable == null ?
                  SqlTable.createBuilder("DUMMY").build() : (SqlTable) sourceTable.clone();
          ((SqlSelectStatement) nestedQuery).setTable(table);
        }
        else
        {
          if (select.isAsteriskQuery())
          {
            // A SELECT * is expanded to the result's actual columns before rewriting.
            original = QueryRewriter.expandAsterisk(original, res);
          }
          else if (correctTypeInfo)
          {
            // The alias map from normalizeForRewrite is passed only when it holds at least one
            // entry.
            map = mapping.size() > 0 ? mapping : null;
          }
          nestedQuery = original.getStatement();
        }

        // Rewrites against the original or expanded statement rather than the executed one;
        // aliases count as resolved for unions or when the source resolves them.
        res = new ResultRewriter(connection, res).rewrite(
              new ColumnResolver(), nestedQuery,
              aliasesResolved, map).build();
      }
    }
    return res;
  }

  private IResultSet executeWithRewrites(IDataStatement statement, 
                                          QueryParameterCollection qparams, int style,
                                          boolean correctTypeInfo,
                                          Hashtable<String, String> mapping) throws Exception
  {
    QueryLog tracer = getTracer(statement);
    IResultSet res = null;
    // Allows exactly one retry. The first JoinConversionException triggers a modified
    // re-execution; a second one falls through with res still null and ends in "Internal query
    // modification error".
    int limitedAttempts = 1;
    JoinConversionException ex = null;
    boolean discoverTypeInfo = correctTypeInfo;
    while (true)
    {
      try
      {
        String reason = null;
        if (ex != null)
        {
          SqlModifier changeStatement = null;
          // Modifiers change this parser in place, so the retry executes the changed statement.
          SqlParser modifyQuery = statement.getQuery().getQuery();
          switch (ex.getReason())
          {
            case JOIN_INVERSION:
              changeStatement = new JoinInverter(modifyQuery.getStatement(), ex, tracer);
              reason = "Re-execution with inverted join";
              break;
            case JOIN_SUBQUERY_FILTER_EXECUTION:
              SubqueryFilterInfo info = (SubqueryFilterInfo) ex.
                  getDetail();
              SqlConditionInSelect subSelect = info.getCondition();

              // Execute the sub-query and build the IN expression list from its values
              SqlCriteria inExp = buildInCriteria(statement, subSelect, 
                  qparams, info.getFormatter());
              changeStatement = new InListModifier(subSelect, inExp);
              reason = "Re-execution with sub-query node converted to expression list";
              break;
            case JOIN_TYPE_CONVERSION:
              Object sub = ex.getDetail();
              changeStatement = (sub instanceof JoinConversionHint)?
				  						new OuterJoinPromoter((JoinConversionHint) sub):
				  						new OuterJoinPromoter();
						   reason = "Re-execution with outer joins promoted to inner joins";
						   break;

            // Merge joins are also turned off through the state store. No reason is set, so the
            // retry is traced like the input query.
            case MERGE_JOIN_IMPOSSIBLE:
              changeStatement = new MergeJoinDisabler();
              statement.getStateStore().put("disable_merge_join",
                      "Yes");
              break;
          }
          // A missing modifier, or one that changes nothing, stops the retry with an error.
          if (changeStatement == null || !changeStatement.modify(modifyQuery))
					 throw ErrorFactory.create(
                  new ErrorRecord("Internal query modification error."));
        }

        TraceAction action = TraceAction.EXECUTE
            .withText (reason == null ? "Execute input query" : reason).withFlag (reason != null);
        res = executeWithTrace(statement, qparams,
                               style, discoverTypeInfo, mapping, action);
      }
      catch (JoinConversionException exc)
      {
        ex = exc;
        // Retries never run normalizeForRewrite again.
        discoverTypeInfo = false;
        if (limitedAttempts-- > 0)
          continue;
      }
      if (res == null)
        throw ErrorFactory.create(new ErrorRecord("Internal query modification error."));

      return res;
    }
  }

  private IResultSet executeWithTrace(final IDataStatement statement, 
      final QueryParameterCollection qparams, final int style, 
      final boolean discoverTypeInfo, final Hashtable<String, String> mapping,
      final TraceAction action) throws Exception
  {
    QueryLog logger = getTracer(statement);
    return TraceScope.run(logger,
        () -> {
      logger.enter(statement, action);

      // Unions are not normalized; executeAndRewrite rebuilds their output from the result
      // metadata instead.
      if (discoverTypeInfo && 
          !(statement.getQuery().getQuery().getSelect() 
              instanceof SqlSelectUnionStatement))
        normalizeForRewrite(statement, logger, mapping);

      SQLQuery query = statement.getQuery();
      SqlParser parser = query.getQuery();
      // Clears any earlier cancellation, so this run starts uncancelled.
      getCancellationGuard().reset();

      QueryPushdownPlanner planningTool = new QueryPushdownPlanner(parser,
          getConnection(), queryOptions, logger);

      // Recursive definitions, and an engine with no source, skip evaluation and go straight to
      // decomposition.
      boolean recursive = statement instanceof QueryDefinition &&
		 ((QueryDefinition) statement).isRecursive();
      if (!recursive && accessChain.hasTarget())
      {
        IQueryEvaluationResult qResult = evaluate(statement);
        ResultInfo info = qResult.getResultInfo();
        switch (info)
        {
          case Complete:
            // For a complete push-down, a parent definition may already hold the table's result,
            // which is returned as is. Otherwise it may fuse the new source result into its own.
            SourceBinding binding = findSourceBinding(statement, logger);
            if (binding != null && binding.hasResult())
            	return binding.getResult();
            else
            {
              IResultSet result = executeBypassable(statement, qparams,
                                    style, true,
                                    "ExecModel is bypassed because the source is able " +
                                            "to process the query entirely.", true);
              if (binding == null)
                return result;
              else
              {
                FusedResultSet fusable = binding.fuse(result);
                // fuse may return null; the plain source result is used then.
                return fusable == null ? result : fusable;
              }
            }

          case Partial:
            // Partial applies the evaluation with false; every other outcome uses true.
            planningTool.applyEvaluationResult(qResult, false);
            break;

          default:
            planningTool.applyEvaluationResult(qResult, true);
            break;
        }
        logger.logEvaluation(qResult, planningTool.getExecutionTips());


        QueryDefinition definition =
                (statement instanceof QueryDefinition) ?
                        (QueryDefinition) statement :
                        createQueryDefinition(statement, parser, qparams, null);

        // The planner may finish the query itself; a null result sends it to decomposition below.
        IResultSet ren = planningTool.execute(definition, style, this, connection);
        if (ren != null)
          return ren;
      }

      // The statement is reused when it is already a definition; otherwise it is wrapped with the
      // current parser.
      QueryDefinition definition =
              (statement instanceof QueryDefinition) ?
                      (QueryDefinition) statement :
                      createQueryDefinition(statement, parser, qparams, null);
      return executeRecursive(definition, style, planningTool, "Decompose and execute evaluated query", true);
    });
  }

  private void normalizeForRewrite(IDataStatement statement, QueryLog logger, 
      Hashtable<String, String> mapping) throws Exception
  {
    SQLQuery query = statement.getQuery();
    SqlParser parser = query.getQuery();
    // Works on a clone; the statement keeps its parser unless the sub-query rewrite changes
    // something.
    SqlParser copyParser = (SqlParser) parser.clone();

    SubqueryRewriter rw = 
        new SubqueryRewriter(copyParser, false);
    if (rw.modify(copyParser))
    {
      logger.log(LogMessage.REWRITE_APPLIED, 
          TraceLevel.COMMENTS);

      NormalizationOptionBuilder nb = new NormalizationOptionBuilder();
      // FixUniqueAlias may rename output aliases; recordAliasMapping collects those renames for
      // ResultRewriter.
      nb.config(NormalizationOptions.FixUniqueAlias, true);
      copyParser.normalize(nb.build(), connection);

      logger.log(LogMessage.REWRITE_NORMALIZED, 
          TraceLevel.COMMENTS);

      recordAliasMapping(parser, copyParser, mapping);
      query.setQuery(copyParser);
    }
  }

  private void recordAliasMapping(SqlParser source, SqlParser rewritten, Hashtable<String, String> mapping)
  {
      SqlCollection origin = source.getStatement().getColumns();
      SqlCollection cols = rewritten.getStatement().getColumns();
      // Pairs columns by position, and only when both lists have the same length. For example,
      // total rewritten as total_1 records total -> total_1, while Total against TOTAL records
      // nothing because the comparison ignores case.
      if (origin != null && cols != null &&
              origin.size() == cols.size())
      {
        for (int i = 0; i < origin.size(); i++)
        {
          String sourceAlias = ((SqlColumn) origin.get(i)).getAlias();
          String rewrittenAlias = ((SqlColumn) cols.get(i)).getAlias();
          if (!SqlColumnUtils.isEmpty(sourceAlias) && !SqlColumnUtils.isEmpty(rewrittenAlias))
          {
            if (!SqlColumnUtils.equalsIgnoreCase(sourceAlias, rewrittenAlias))
              mapping.put(sourceAlias, rewrittenAlias);
          }
        }
      }
  }

  @Override
  public IResultSet executeQuery(final IDataStatement stmt,
                                  final QueryParameterCollection qparams,
                                  final int style) throws Exception
  {
    // Only a top-of-chain statement stamps the thread's trace id and starts a new query in the
    // trace; nested definitions inherit the id through the root store.
    boolean atTopOfChain = isPlainStatement(stmt);
    if (atTopOfChain)
      stmt.getStateStore().put(ExecModel.TRACER_ID_KEY, currentTraceId());

    QueryLog tracer = getTracer(stmt);
    if (atTopOfChain)
      tracer.startQuery();

    SQLQuery query = stmt.getQuery();
    // Pass-through comes from the ConnectionContext flag when available, otherwise from the
    // QueryPassthrough property, which defaults to false.
    boolean passThrough = connection instanceof ConnectionContext ?
            ((ConnectionContext) connection).isQueryPassthrough() :
            StringUtil2.parseBoolean(connection.
                    getConnectionProperty("QueryPassthrough"), 
                    false); 

    if (passThrough || stmt.getQueryPassThrough())
    {
        // Pass-through skips metadata handling and LIMIT wrapping; the source gets the statement
        // unchanged.
        return executeBypassable(stmt, qparams, style, false, 
                                 "Pass through statement. Bypassing SQL engine.", false); 
    }  
    else 
    {
      SqlParser parser = query.getQuery();
      // The engine handles a SELECT unless the next source is a connector that can take it, which
      // it can for any non-UNION.
      if (SelectCheck.isSelect(query) && !canDelegate(parser.getStatement()))
      {
        return TraceScope.run(tracer,
            () -> {
          if (atTopOfChain) {
            tracer.enterExecModel(stmt,
                "Entering ExecModel (" +
                    instanceLabel(instanceId) +
                    "). New Query.", true, instanceId);
            tracer.log(LogMessage.NEW_QUERY,
                TraceLevel.COMMENTS);

          } else {
            tracer.enterExecModel(stmt,
                "Entering ExecModel (" +
                    instanceLabel(instanceId) +
                    ").", false, instanceId);
          }
          // Non-silent executions check the parameters and log a notice when the check reports
          // something.
          if (!ExecStyle.isSilent(style)) {
            if (ParameterChecker.check(parser, qparams, connection.getParameterOptions()))
              tracer.log(LogMessage.PARAMETER_NOTICE, TraceLevel.COMMENTS);
          }
          return executeAndRewrite(stmt, qparams, style);
        });
      }
      else
      {
    	  // Statements reaching here are non-SELECTs or SELECTs the next connector can take; a
    	  // select-only chain rejects them.
    	  if(accessChain.isSelectOnly())
    		  throw ErrorFactory.create(new ErrorRecord(
    	                393220, "Provider doesn't support query: " + parser.getOriginal()));
    	  else if (requiresUpdateRewrite(stmt))
        {
          return TraceScope.run(tracer,
              () ->
          {
                SqlUpdateStatement statement = parser.getUpdate();
                tracer.enter(statement, TraceAction.UPDATE);
                return executeUpdate(stmt, statement, qparams, style);
          });
        }
        else
        {
          return executeBypassable(stmt, qparams, style,false,
                                   "Query is not executed by ExecModel; pushing it down.", true);
        }
      }
    }
  }

  private IResultSet limitResults(IDataStatement statement, IResultSet res)
  {
    SqlQueryStatement select = statement.getQuery().getQuery().getSelect();
    if (select == null)
      return res;
    int limit = select.getLimit();
    // A negative limit means the SELECT has none.
    if (limit < 0)
      return res;

    IResultSet result;
    // A paged result keeps its paging interface under the limit.
    if (res instanceof IPageResult)
      result = new LimitedPageResult((IPageResult) res, limit);
    else
      result = new LimitedResultSet(res, limit);
    return result;
  }

  private boolean requiresUpdateRewrite(IDataStatement stmt) throws Exception
  {
    if (!(stmt.getQuery().getQuery().getStatement() instanceof SqlUpdateStatement))
      return false;

    // Evaluation runs only for UPDATE statements. Complete and None both push down unchanged, and
    // Partial is rewritten.
    IQueryEvaluationResult result = evaluate(stmt);
    ResultInfo info = result.getResultInfo();

    switch (info)
    {
      case Complete:
        return false;
      case Partial: 
        return true;
      case None:
        return false;
    }
    // Any other result value is treated like Partial.
    return true;
  }

  private boolean canDelegate(SqlStatement stmt)
  {
	  return accessChain.getTarget() instanceof QueryConnector &&
              !(stmt instanceof SqlSelectUnionStatement);
  }
  
  private void registerFunctions()
  {
    // Without a connection there is nowhere to register the engine functions.
    if (connection == null)
      return;
    connection.registerFunction(new EngineFunction ());
    connection.registerFunction(new QueryFunction ());
    connection.registerFunction(new UpdateFunction ());
    connection.registerFunction(new XmlFunction ());

    connection.registerFunction(new TokenizeFunction ());
    connection.registerFunction(new BitAndFunction ());

    connection.registerFunction(new BitOrFunction ());
    connection.registerFunction(new AddFunction ());
    connection.registerFunction(new SubtractFunction ());
    connection.registerFunction(new MultiplyFunction ());
    connection.registerFunction(new DivideFunction());
    connection.registerFunction(new ConcatFunction ());
    connection.registerFunction(new AutoNumFunction ());
    connection.registerFunction(new DateFromPartsFunction ());
    connection.registerFunction(new TimeFromPartsFunction ());
    connection.registerFunction(new DatetimeFromPartsFunction ());
    connection.registerFunction(new EngineExtensionFunction ());
    connection.registerFunction(new EngineUtilityFunction());
  }
  
  private SqlCriteria buildInCriteria(IDataStatement statement, SqlConditionInSelect subSelect, 
      QueryParameterCollection qparams, ValueFormatter formatter) throws Exception
  {
    // The sub-query becomes a definition under the statement and runs through executeAndRewrite
    // with style 0.
    QueryDefinition definition =
            createQueryDefinition(statement, new SqlParser(subSelect.getRightQuery()), qparams, null);
    List<SqlExpression> values = new ArrayList<SqlExpression>();
    IResultSet r = null;
    QueryLog tracer = getTracer(definition);
    Exception ex = null;
    try
    {
      tracer.enter(statement, TraceAction.SUBQUERY);
      tracer.log(LogMessage.SUBQUERY_EXECUTION, TraceLevel.ACTION);
      
      tracer.log(LogMessage.SUBQUERY_TEXT
		  .withText (subSelect.getRightQuery()
		  .toString()), TraceLevel.INFO); 
      
	   r = executeAndRewrite(definition, qparams, 0);
      while (r.next())
      {
        // Each first-column value is formatted as a STRING value; for example, rows 3 and 5 give
        // an IN list of the strings "3" and "5". An empty result gives an empty list.
        String str = formatter.convertToString(r.getValue(0));
        values.add(new SqlValueExpression(new SqlValue(SqlValueType.STRING, str)));
      }
    }
    catch (Exception exc)
    {
      ex = exc;
      throw ex;
    }
    finally
    {
      if (r != null)
        r.close();
      // The SUBQUERY entry is closed in every case, carrying the exception if one occurred.
      tracer.leave(ex, null);
    }
    SqlExpressionList list = new SqlExpressionList(values.toArray
            (new SqlExpression[values.size()]));
    return new SqlCriteria(subSelect.getLeft(), ComparisonType.IN,
            list);
  }


  /**
   * The planner of the write statements run on this engine.
   */
  public StatementPlanner getPlanner()
  {
    return new StatementPlanner(this);
  }

  @Override
  public IDataStatement createStatement(SQLQuery query) throws Exception
  {
    // The chain creates the statement when it has a source. A null from it, or no source at all,
    // gives an engine-owned EngineStatement.
    IDataStatement definition = accessChain.hasTarget() ? accessChain.createStatement(query) : null;
    if (definition != null)
      return definition;
    else
    {
      return new EngineStatement (getConnection(), query);
    }
  }

  @Override
  public PreparedResult prepareQuery(IDataStatement statement) throws Exception
  {
    // Without a source there is nothing to prepare, and null is returned.
    return accessChain.hasTarget() ? accessChain.prepareQuery(statement) : null;
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception
  {
    return listCatalogs();
  }

  @Override
  public SchemaInfo[] getSchemas(String catalogPattern) throws Exception
  {
    return listSchemas(catalogPattern);
  }

  @Override
  public void testConnection() throws Exception
  {
    pingSource();
  }

  @Override
  public boolean getAutoCommit() throws Exception
  {
    return readAutoCommit();
  }

  @Override
  public void setAutoCommit(boolean ac) throws Exception
  {
    writeAutoCommit(ac);
  }

  @Override
  public void beginTransaction() throws Exception
  {
    beginTx();
  }

  @Override
  public void commitTransaction() throws Exception
  {
    commitTx();
  }

  @Override
  public void rollbackTransaction() throws Exception
  {
    rollbackTx();
  }

  @Override
  public int getIsolationLevel() throws Exception
  {
    return readIsolation();
  }

  @Override
  public void setIsolationLevel(int iso) throws Exception
  {
    writeIsolation(iso);
  }

  @Override
  public void reset() throws Exception
  {

  }

  @Override
  public TableInfo[] getTables(String cat, String schem,
                                String table, String[] types) throws Exception
  {
    // A pseudo table name short-circuits to its fixed description without asking the source.
    boolean isPseudoCatalog = PseudoTables.isPseudoTable(table);
    if (isPseudoCatalog)
    {
      return new TableInfo[]{PseudoTables.getTableInfo()};
    }
    return fetchTables(cat, schem, table, types);
  }

  @Override
  public ColumnInfo[] getColumns(String cat, String schem,
                                  String table, String column) throws Exception
  {
    boolean isPseudoCatalog = PseudoTables.isPseudoTable(table);
    if (isPseudoCatalog)
    {
      IResultSet info = PseudoTables.getResultSet();
      return info.getMetadata();
    }
    return fetchColumns(cat, schem, table, column);
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String cat, String schem,
                                          String table) throws Exception
  {
    return fetchPrimaryKeys(cat, schem, table);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(String primCat, String primSchem,
                                          String foreignCat, int type) throws Exception
  {
    return fetchForeignKeys(primCat, primSchem, foreignCat, type);
  }

  @Override
  public IndexInfo[] getIndexes(String cat, String schem,
                                 String table) throws Exception
  {
    return fetchIndexes(cat, schem, table);
  }

  @Override
  public SpInfo[] getProcedures(String cat, String schem,
                                         String table) throws Exception
  {
    return fetchProcedures(cat, schem, table);
  }

  @Override
  public SpParameterInfo[] getProcedureParameters(String cat, String schem,
                               String table) throws Exception
  {
    return fetchProcedureParameters(cat, schem, table);
  }
  
  @Override
  public SpInfo[] getFunctions(String cat, String schem,
        String table) throws Exception
  {
	  return fetchFunctions(cat, schem, table);
  }

  @Override
  public SpParameterInfo[] getFunctionParameters(String cat, String schem,
                 String table) throws Exception
  {
	  return fetchFunctionParameters(cat, schem, table);
  }

  @Override
  public void cancelQuery(IDataStatement stmt) throws Exception
  {
    // Cancellation goes to the source only when there is one and source cancel is enabled.
    // Otherwise the engine guard is tripped, and executeWithTrace clears it at the start of the
    // next run.
    if (accessChain.hasTarget() &&
            queryOptions.isSourceCancelEnabled())
      accessChain.cancelQuery(stmt);
    else
      getCancellationGuard().cancel();
  }

  protected CancellationGuard getCancellationGuard()
  {
    return guard;
  }

  /**
   * Each protected hook asserts that the chain has a source and forwards to it; a subclass with no
   * source must override the hook.
   */
  protected boolean readAutoCommit() throws Exception
  {
    Assertions.check (accessChain.hasTarget(), "You should override the method: onGetAutoCommit");
    return accessChain.getAutoCommit();
  }

  protected void writeAutoCommit(boolean autocommit) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onSetAutoCommit");
    accessChain.setAutoCommit(autocommit);
  }

  protected void beginTx() throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onBeginTransaction");
    accessChain.beginTransaction();
  }

  protected void commitTx() throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onCommitTransaction");
    accessChain.commitTransaction();
  }

  protected void rollbackTx() throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onRollbackTransaction");
    accessChain.rollbackTransaction();
  }

  protected int readIsolation() throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onGetIsolationLevel");
    return accessChain.getIsolationLevel();
  }

  protected void writeIsolation(int clevel) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onSetIsolationLevel");
    accessChain.setIsolationLevel(clevel);
  }

  protected TableInfo[] fetchTables(String cat, String schem,
                                      String table, String[] types) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onGetTables");
    return accessChain.getTables(cat, schem, table, types);
  }

  protected ColumnInfo[] fetchColumns(String cat, String schem,
                                         String table, String column) throws Exception
  {
    Assertions.check (accessChain.hasTarget(), "You should override the method: onGetColumns");
    return accessChain.getColumns(cat, schem, table, column);
  }

  protected PrimaryKeyInfo[] fetchPrimaryKeys(String cat, String schem,
                                                String table) throws Exception
  {
    Assertions.check (accessChain.hasTarget(), "You should override the method: getPrimaryKeys");
    return accessChain.getPrimaryKeys(cat, schem, table);
  }

  protected ForeignKeyInfo[] fetchForeignKeys(String primCat, String primSchem,
                                       String foreignCat, int type) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: getForeignKeys");
    return accessChain.getForeignKeys(primCat, primSchem, foreignCat, type);
  }

  protected IndexInfo[] fetchIndexes(String cat, String schem,
                                        String table) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onGetIndexes");
    return accessChain.getIndexes(cat, schem, table);
  }

  protected SpInfo[] fetchProcedures(String catalog, String schemaPattern,
                                              String procedurePattern) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onGetProcedures");
    return accessChain.getProcedures(catalog, schemaPattern, procedurePattern);
  }

  protected SpParameterInfo[] fetchProcedureParameters(String catalog, String schemaPattern,
                                        String procedurePattern) throws Exception
  {
    Assertions.check(accessChain.hasTarget(), "You should override the method: onGetProcedureParameters");
    return accessChain.getProcedureParameters(catalog, schemaPattern, procedurePattern);
  }
  
  protected SpInfo[] fetchFunctions(String catalog, String schemaPattern,
		    String procedurePattern) throws Exception
  {
	  Assertions.check(accessChain.hasTarget(), "You should override the method: onGetFunctions");
	  return accessChain.getFunctions(catalog, schemaPattern, procedurePattern);
  }

  protected SpParameterInfo[] fetchFunctionParameters(String catalog, String schemaPattern,
					String procedurePattern) throws Exception
  {
	  Assertions.check(accessChain.hasTarget(), "You should override the method: onGetFunctionParameters");
	  return accessChain.getFunctionParameters(catalog, schemaPattern, procedurePattern);
  }
	  
  /**
   * Unlike the fetch hooks, these public methods forward without asserting a source.
   */
  public CatalogInfo[] listCatalogs() throws Exception
  {
    return accessChain.getCatalogs();
  }

  public SchemaInfo[] listSchemas(String cat) throws Exception
  {
    return accessChain.getSchemas(cat);
  }

  public void pingSource() throws Exception
  {
    accessChain.testConnection();
  }

  private boolean isOutermostExecModel() throws Exception
  {
    // Walks the chain built by createDataAccess; the first engine found must be this one. With no
    // engine in the chain, this one counts as outermost.
    IDataAccess da = createDataAccess();
    while (da != null)
    {
      if (da instanceof ExecModel)
        return (da == this);
      else
        da = da.getNext();
    }
    return true;
  }


  /**
   * The interceptor that stands between a per-table query and its source while the statement is
   * explained, or null when it is not. Without ANALYZE the source is not read: the interceptor
   * holds an emulated result. With ANALYZE it wraps the live result and counts its rows.
   */
  static ResultInterceptor getInterceptor(QueryDefinition definition, QueryLog log) throws Exception
  {
    if (!ExplainSupport.isExplainActive(definition))
      return null;
    // ANALYZE reads the live source, so no emulated result is prepared.
    if (ExplainSupport.isAnalyzeMode(definition))
      return new ResultInterceptor(null);
    log.log(LogMessage.of("Source query not executed; its result is emulated"), TraceLevel.COMMENTS);
    // Emulation runs against the connection's default data access with the definition's own
    // parameters and style 0.
    IDataAccess top = ((ConnectionSettings) definition.getConnection()).getDefaultDataAccess();
    return new ResultInterceptor(ExplainSupport.executeEmulated(definition, top, definition.getQueryParameters(), 0));
  }

}
