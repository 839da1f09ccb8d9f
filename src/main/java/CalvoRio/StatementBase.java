package CalvoRio;

import cdata.sql.DataStatementConfig;
import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IDataMetadata;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.NormalizationOption;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A statement of the engine's statement layer; a ConnectionStatement records the one that owns it.
 * The factory gives it the connection (its PropertySource), the parsed text and the mode, sets
 * its state and prepares it. Executing runs the parsed statement on the connection's data access
 * (the source or the engine above it, which answers or refuses it) and hands the result through
 * processResult; a kind changes one of these steps.
 */
public abstract class StatementBase implements QueryCommand {
  /**
   * The connection the statement was made for; connection is the same object.
   */
  protected PropertySource source;
  protected PropertySource connection;
  /**
   * The parsed statement, and the command type it runs as (1 query text, 4 procedure call).
   */
  protected SqlParser parser;
  protected int mode = 1;
  /**
   * The values of the statement's parameter markers, replaced by those given to execute.
   */
  protected QueryParameterCollection parameters = new QueryParameterCollection();
  /**
   * The data statement of the last run, made on the data access.
   */
  protected IDataStatement statement;
  /**
   * The statement settings read from the connection (QueryPassthrough, Timeout, ...).
   */
  protected DataStatementConfig config;
  /**
   * The options passed to the data access with each run.
   */
  protected int resultOptions;
  /**
   * 1 once the factory has made the statement.
   */
  protected int state;

  // ---- The write half: the names the write statements read the same objects by ----

  /**
   * The connection as a ConnectionContext (null when it is another kind), and as its settings.
   */
  protected ConnectionContext context;
  protected ConnectionSettings settings;
  /**
   * The parsed statement under InsertCommand's name: always the same object as parser.
   */
  protected SqlParser statementParser;
  /**
   * The table the statement writes to, resolved when the statement is set up.
   */
  protected SqlTable targetTable;
  /**
   * The data statement the write was last planned as, and the one prepare made (null unless a
   * kind makes one there, so each run plans again).
   */
  protected IDataStatement queryPlan;
  protected IDataStatement prepared;
  /**
   * The options each run passes to the data access, taken from resultOptions by configure.
   */
  protected int executeFlags;
  /**
   * The per-query settings handed to the data access with the query (none by default).
   */
  protected Hashtable queryContext;
  /**
   * Whether a staging table is dropped once the run ends, whether the results table of the
   * last run is kept (UpdateLastResultInfo), whether the table's capabilities (view, IsInsertable,
   * ...) are checked, and whether the operation log records the statement's keyword.
   */
  protected boolean dropTempTable = true;
  protected boolean trackResults;
  protected boolean checkTableCapabilities = true;
  protected boolean checkInsertMode;
  /**
   * The keywords of the operation log, by position.
   */
  private final Map<Integer, String> operations = new HashMap<Integer, String>();

  /**
   * The connection is kept under each name the kinds read it by.
   */
  public void setSource(PropertySource source) {
    this.source = source;
    this.connection = source;
    this.context = (source instanceof ConnectionContext ? (ConnectionContext) source : null);
    this.settings = (source instanceof ConnectionSettings ? (ConnectionSettings) source : null);
    this.config = DataStatementConfig.createBuilder(source).build();
  }

  public SqlParser getParser() {
    return this.parser;
  }

  public void setParser(SqlParser parser) {
    this.parser = parser;
    this.statementParser = parser;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * Bit value 2 defers prepare until the statement is run; no kind here defers it.
   */
  public int getFlags() {
    return 0;
  }

  /**
   * Work done once when the statement is made: configure, validateStatement, setupInsert and
   * planExecution, in that order. The read kinds check their statement only when the source runs
   * it, so every step is empty by default. Returns the data statement prepare made (null unless a
   * kind makes one).
   */
  public IDataStatement prepare() throws Exception {
    configure();
    validateStatement();
    setupInsert();
    planExecution();
    return this.prepared;
  }

  /**
   * Runs the statement with the parameter values it has: the kind's own run, which by default
   * sends the parsed statement to the data access.
   */
  public IResultSet execute() throws Exception {
    return processResult(executeStatement());
  }

  /**
   * Runs the statement with these parameter values (null keeps the ones it has) through the
   * kind's execute(), hands its result through wrapResult and ends with onFinish.
   */
  public IResultSet execute(QueryParameterCollection parameters) throws Exception {
    if (parameters != null)
      this.parameters = parameters;
    try {
      return wrapResult(execute());
    } finally {
      onFinish();
    }
  }

  // ---- The steps of prepare and of a run; a kind overrides the ones it needs ----

  /**
   * Reads what the run takes from the connection: the options passed to the data access.
   */
  public void configure() {
    this.executeFlags = getExecuteOptions();
  }

  protected void validateStatement() throws Exception {
  }

  /**
   * Sets the statement up to run: see setupStatement.
   */
  public void setupInsert() throws Exception {
  }

  public void planExecution() throws Exception {
  }

  /**
   * The result handed to the caller of execute(parameters); the run's own by default.
   */
  protected IResultSet wrapResult(IResultSet rs) throws Exception {
    return rs;
  }

  /**
   * Called once a run has ended, whether it succeeded or failed.
   */
  protected void onFinish() throws Exception {
  }

  /**
   * Resolves the table the statement writes to.
   */
  protected void setupStatement() throws Exception {
    this.targetTable = resolveTable();
  }

  /**
   * The table the parsed statement names (its first table).
   */
  protected SqlTable resolveTable() {
    return this.parser.getStatement().getTable();
  }

  /**
   * Throws the error the statement's text failed to parse with, if any.
   */
  protected void checkStatement() throws Exception {
    prepareParser(this.parser);
  }

  /**
   * Checks that a parser made for this statement parsed its text.
   */
  protected void prepareParser(SqlParser query) throws Exception {
    if (query.getFailedParseException() != null)
      throw query.getFailedParseException();
  }

  /**
   * Changes the parsed statement to the connection's normalized form; true when it changed it.
   * The base has no normalization of its own.
   */
  public boolean normalizeStatement() throws Exception {
    return false;
  }

  /**
   * Whether the connection names its own normalizations (DbOptions.NormalizationOptions) instead
   * of the defaults.
   */
  protected boolean hasCustomNormalization() {
    return this.settings != null && this.settings.getSetting(cdata.sql.DbOptions.NormalizationOptions) != null;
  }

  /**
   * Applies the normalizations of the option set to the parsed query.
   */
  protected void normalize(SqlParser query, NormalizationOption options) {
    query.normalize(options, this.settings);
  }

  /**
   * The statement now runs as this changed parser.
   */
  protected void onStatementChanged(SqlParser query) {
    replaceParser(query);
  }

  /**
   * Checks that every parameter marker of the query has one of the values, read by the marker
   * style of the connection.
   */
  protected void applyParameters(SqlParser query, QueryParameterCollection values, cdata.sql.RebuildOptions style)
      throws Exception {
    if (ParameterChecker.check(query, values, style))
      throw ErrorFactory.create(ErrorSource.STMT, "A parameter of the statement has no value: " + query.getOriginal());
  }

  /**
   * The columns of the target table.
   */
  protected cdata.sql.ColumnInfo[] getColumnInfos(IDataMetadata meta) throws Exception {
    return meta.getColumnMetadata(this.targetTable.getCatalog(), this.targetTable.getSchema(), this.targetTable.getName());
  }

  /**
   * The text the statement was made from.
   */
  protected String getCommandText() {
    return this.parser.getOriginal();
  }

  /**
   * Records a keyword of the operation log at its position.
   */
  protected void registerOperation(int position, String keyword) {
    this.operations.put(position, keyword);
  }

  protected Hashtable getQueryContext() {
    return this.queryContext;
  }

  protected int getExecuteFlags() {
    return this.executeFlags;
  }

  /**
   * The engine at the top of the connection's data-access chain.
   */
  protected ExecModel getEngine() throws Exception {
    IDataAccess dataAccess = getDataAccess();
    if (!(dataAccess instanceof ExecModel))
      throw ErrorFactory.create(ErrorSource.STMT, "The connection's data access is not the engine.");
    return (ExecModel) dataAccess;
  }

  /**
   * Runs the parsed statement on the data access, as the command type of its mode.
   */
  public IResultSet executeStatement() throws Exception {
    IDataAccess dataAccess = getDataAccess();
    this.statement = createStatement(dataAccess, new SQLQuery(this.parser, this.mode));
    return dataAccess.executeQuery(this.statement, this.parameters, getExecuteOptions());
  }

  /**
   * The result handed to the caller; the source's own by default.
   */
  protected IResultSet processResult(IResultSet rs) throws Exception {
    return rs;
  }

  /**
   * The data access the connection hands out.
   */
  protected IDataAccess getDataAccess() throws Exception {
    IDataAccess dataAccess = this.connection == null ? null : this.connection.getDefaultDataAccess();
    if (dataAccess == null)
      throw ErrorFactory.create(ErrorSource.STMT, "The connection has no data access to run the statement on.");
    return dataAccess;
  }

  /**
   * Makes the data statement for the query on the data access (createStatement's other name).
   */
  protected IDataStatement prepareQuery(IDataAccess dataAccess, SQLQuery query) throws Exception {
    return createStatement(dataAccess, query);
  }

  /**
   * Makes the data statement for the query on the data access, recording this statement as its
   * owner.
   */
  protected IDataStatement createStatement(IDataAccess dataAccess, SQLQuery query) throws Exception {
    IDataStatement stmt = dataAccess.createStatement(query);
    if (stmt instanceof ConnectionStatement)
      ((ConnectionStatement) stmt).setOwner(this);
    return stmt;
  }

  protected int getExecuteOptions() {
    return this.resultOptions;
  }
  /**
   * The parameter values the statement runs with.
   */
  public QueryParameterCollection getParameters() {
    return this.parameters;
  }

  /**
   * Writes the statement's messages to the connection's log.
   */
  protected StatementLogger getLogger() {
    return new StatementLogger(this.connection);
  }

  /**
   * Checks that the query was parsed and makes its data statement on the data access, with the
   * statement's parameters.
   */
  protected IDataStatement prepareQuery(SqlParser query) throws Exception {
    if (query.getFailedParseException() != null)
      throw query.getFailedParseException();
    return createStatement(getDataAccess(), new SQLQuery(query, this.parameters));
  }

  /**
   * Runs the statement from now on as this parsed query.
   */
  protected void replaceParser(SqlParser parser) {
    this.parser = parser;
    this.statementParser = parser;
  }

  /**
   * The column metadata of the connection's tables.
   */
  protected IDataMetadata getMetadata() {
    return this.connection.getMetadataSource();
  }

  /**
   * The source the connection's statements are sent to.
   */
  protected DataProvider getProvider() {
    return this.connection.getProvider();
  }

  /**
   * Closes the data statement of the last run, if there is one, and drops the write's plan; the
   * statement can be run again.
   */
  public void close() throws Exception {
    if (this.statement != null)
      this.statement.close();
    this.statement = null;
    this.queryPlan = null;
  }
}
