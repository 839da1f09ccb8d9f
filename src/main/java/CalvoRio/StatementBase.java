package CalvoRio;

import cdata.sql.DataStatementConfig;
import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IDataMetadata;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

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

  public void setSource(PropertySource source) {
    this.source = source;
    this.connection = source;
    this.config = DataStatementConfig.createBuilder(source).build();
  }

  public SqlParser getParser() {
    return this.parser;
  }

  public void setParser(SqlParser parser) {
    this.parser = parser;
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
   * Work done once when the statement is made; the kinds here check their statement only when
   * the source runs it, so there is none by default. Returns the data statement made so far
   * (null until the statement has run).
   */
  public IDataStatement prepare() throws Exception {
    return this.statement;
  }

  public IResultSet execute() throws Exception {
    return execute(this.parameters);
  }

  /**
   * Runs the statement with these parameter values (null keeps the ones it has).
   */
  public IResultSet execute(QueryParameterCollection parameters) throws Exception {
    if (parameters != null)
      this.parameters = parameters;
    return processResult(executeStatement());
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
   * Closes the data statement of the last run, if there is one.
   */
  public void close() throws Exception {
    if (this.statement != null)
      this.statement.close();
  }
}
