package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.IDataMetadata;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An UPDATE, and the base of DeleteOperation: a key-based write. Optimization mode 0 reads the
 * keys of the matching rows and changes them batchLimit rows per statement; mode 2 hands the
 * statement to the source as it is, or, for a DELETE with a sub-query, writes the rows it names in
 * one statement; a row limit of 0 runs buildDeleteSql, the write of every row. A table without
 * key columns is written as in mode 2. The result reports the rows changed.
 */
public class QueryWriteOperation extends StatementBase {
  /**
   * The option that names the optimization (NONE runs the statement as it is).
   */
  protected DbOptions optimizationMode = DbOptions.UpdateOptimizationBehavior;
  /**
   * Whether the operation log wants the statement's keyword.
   */
  protected boolean needsDeleteKeyword;
  /**
   * The parsed statement (the parser under the name the write operations read it by).
   */
  protected SqlParser operation;
  protected WriteSession session;
  /**
   * The table written to, and the key rows changed by one statement.
   */
  protected SqlTable table;
  protected int batchLimit = 1;
  /**
   * The services of the run: the ColumnResolver giving the key columns and the IDataMetadata
   * they are read from.
   */
  protected Map<Class<?>, Object> context = new HashMap<Class<?>, Object>();

  @Override
  public void setParser(SqlParser parser) {
    super.setParser(parser);
    this.operation = parser;
  }

  @Override
  public void setSource(PropertySource source) {
    super.setSource(source);
    this.session = new WriteSession();
  }

  @Override
  public IResultSet executeStatement() throws Exception {
    this.table = resolveTable();
    this.context.put(IDataMetadata.class, getMetadata());
    this.context.put(ColumnResolver.class, new ColumnResolver(this.connection, this.operation.getStatement()));
    appendDeleteKeyword();
    int mode = getOptimizationMode();
    SqlCollection<SqlColumn> keys = (mode == 0 ? getKeyColumns() : null);
    if ((mode != 0 || keys == null || keys.isEmpty()) && hasSubquery()) {
      // without keys, one write picks the rows the sub-query names
      SqlCollection<SqlColumn> all = new SqlCollection<SqlColumn>();
      all.add(new SqlWildcardColumn());
      StatementWithParams swp = buildSubqueryStatement(all);
      return writeResult(writeRows(swp.statement.getStatement().getCriteria(), swp.parameters));
    }
    if (mode != 0 || keys == null || keys.isEmpty())
      return super.executeStatement();
    if (getRowLimit(getMetadata(), this.operation.getStatement()) == 0)
      return writeResult(run(buildDeleteSql(keys), this.parameters));

    StatementWithParams swp = buildSubqueryStatement(keys);
    int total = 0;
    QueryParameterCollection keyParams = bound(swp.statement, swp.parameters, null);
    IResultSet rs = getDataAccess().executeQuery(createStatement(getDataAccess(), new SQLQuery(swp.statement, keyParams)), keyParams, getExecuteOptions());
    ResultReader rdr = new ResultSetRowReader(rs::close, rs);
    try {
      SqlConditionNode batch = null;
      QueryParameterCollection params = new QueryParameterCollection();
      int rows = 0;
      while (rdr.next()) {
        SqlConditionNode row = null;
        for (int i = 0; i < keys.size(); i++) {
          String name = "@__key" + params.size();
          // the key as read, bound with its column's type
          int index = rdr.columnIndex(keys.get(i));
          params.add(new QueryParameter(name, rs.getMetadata()[index].getDataType(), rs.getValue(index)));
          SqlCriteria c = new SqlCriteria(new SqlGeneralColumn(keys.get(i).getColumnName()), ComparisonType.EQUAL, new SqlValueExpression(name, (SqlValue) null));
          row = (row == null ? c : new SqlCondition(row, SqlLogicalOperator.And, c));
        }
        batch = (batch == null ? row : new SqlCondition(batch, SqlLogicalOperator.Or, row));
        if (++rows >= Math.max(1, getBatchLimit())) {
          total += writeRows(batch, params);
          batch = null;
          params = new QueryParameterCollection();
          rows = 0;
        }
      }
      if (batch != null)
        total += writeRows(batch, params);
    } finally {
      rdr.close();
    }
    return writeResult(total);
  }

  /**
   * Writes the rows the condition picks: the statement with its criteria (and a DELETE's
   * sub-query) replaced by it. The statement's own parameters (an UPDATE's SET values) are passed
   * with the condition's.
   */
  private int writeRows(SqlConditionNode rows, QueryParameterCollection params) throws Exception {
    SqlStatement stmt = (SqlStatement) this.operation.getStatement().clone();
    stmt.setCriteria(rows);
    if (stmt instanceof SqlDeleteStatement)
      ((SqlDeleteStatement) stmt).setSelect(null);
    String sql = SqlBuilder.createBuilder().build(stmt);
    return run(sql, bound(SqlParser.Parse(sql), params, this.parameters));
  }

  /**
   * The values the source binds by position: one per named marker of the query, in the order of
   * its text, looked up in the given values and then in the others. An anonymous marker takes the
   * next of the others by position; without others, the next of the last given values, one per
   * marker (a key read of an UPDATE gets its WHERE values, which follow its SET values).
   */
  private static QueryParameterCollection bound(SqlParser query, QueryParameterCollection params, QueryParameterCollection others) {
    QueryParameterCollection all = new QueryParameterCollection();
    SqlCollection<SqlValueExpression> markers = query.getStatement().getParameterList();
    Iterator<QueryParameter> positional = (others != null ? others.iterator()
        : params == null ? null : params.listIterator(Math.max(0, params.size() - markers.size())));
    for (SqlValueExpression marker : markers) {
      if (marker.isAnonymousParameter()) {
        if (positional == null)
          return params;
        if (positional.hasNext())
          all.add(positional.next());
        continue;
      }
      QueryParameter value = find(params, marker.getParameterName());
      if (value == null)
        value = find(others, marker.getParameterName());
      if (value != null)
        all.add(value);
    }
    return all;
  }

  private static QueryParameter find(QueryParameterCollection params, String name) {
    if (params != null)
      for (QueryParameter p : params)
        if (StringUtils.equalsIgnoreCase(p.getName(), name))
          return p;
    return null;
  }

  private int run(String sql, QueryParameterCollection params) throws Exception {
    IDataAccess dataAccess = getDataAccess();
    IResultSet rs = dataAccess.executeQuery(createStatement(dataAccess, new SQLQuery(SqlParser.Parse(sql), params)), params, getExecuteOptions());
    try {
      return rs.getRowsAffected();
    } finally {
      rs.close();
    }
  }

  private IResultSet writeResult(int rowsAffected) {
    return new UpdateResultBuilder(this.connection, null).setRowsAffected(rowsAffected).build();
  }

  /**
   * Records a keyword of the operation log at its position.
   */
  protected void appendKeyword(int position, String keyword) {
    registerOperation(position, keyword);
  }

  /**
   * UPDATE's keyword; a DELETE adds its own.
   */
  protected void appendDeleteKeyword() throws Exception {
    this.needsDeleteKeyword = (this.operation.getUpdate() == null);
    if (!this.needsDeleteKeyword)
      appendKeyword(16, "UPDATE");
  }

  /**
   * From the option: NONE gives 2 (the statement as it is), anything else 0 (by key).
   */
  protected int getOptimizationMode() throws Exception {
    return (StringUtils.equalsIgnoreCase("NONE", this.session.getOption(this.optimizationMode)) ? 2 : 0);
  }

  /**
   * The most key rows read; -1 reads all of them.
   */
  protected int getRowLimit(IDataMetadata metadata, SqlStatement stmt) throws Exception {
    return -1;
  }

  protected boolean hasSubquery() {
    return false;
  }

  protected SqlTable getSubqueryTable() {
    return null;
  }

  /**
   * SELECT keys FROM table WHERE (the statement's criteria), with the statement's parameters.
   */
  protected StatementWithParams buildSubqueryStatement(SqlCollection<SqlColumn> keyColumns) throws Exception {
    SqlSelectStatement select = new SqlSelectStatement(null);
    select.setColumns(keyColumns);
    select.setTable(this.table);
    select.setCriteria(this.operation.getStatement().getCriteria());
    return new StatementWithParams(SqlParser.Parse(SqlBuilder.createBuilder().build(select)), this.parameters);
  }

  /**
   * The write of the rows staged in the table's #Temp copy; only a DELETE has one.
   */
  protected String buildTempTableDelete(SqlCollection<SqlColumn> keyColumns, ColumnInfo[] infos) throws Exception {
    return null;
  }

  /**
   * The write of every row: the statement without its criteria.
   */
  protected String buildDeleteSql(SqlCollection<SqlColumn> keyColumns) throws Exception {
    SqlStatement stmt = (SqlStatement) this.operation.getStatement().clone();
    stmt.setCriteria(null);
    return SqlBuilder.createBuilder().build(stmt);
  }

  protected boolean isBulkDelete() {
    return false;
  }

  protected int getBatchLimit() {
    return this.batchLimit;
  }

  /**
   * The table's key columns, from the ColumnResolver of the context.
   */
  protected SqlCollection<SqlColumn> getKeyColumns() throws Exception {
    return ((ColumnResolver) this.context.get(ColumnResolver.class)).resolve(this.context, resolveTable(), this.operation.getStatement());
  }

  /**
   * What holds the parsed statement.
   */
  protected SqlParser getStatementHolder() {
    return this.operation;
  }

  /**
   * The connection as the write reads it: its options, the mode a statement asks for and the
   * reader of a query's rows.
   */
  protected class WriteSession {
    public boolean getOption(DbOptions option, boolean defaultValue) {
      return connection.getBooleanOption(option, defaultValue);
    }

    public String getOption(DbOptions option) {
      Object value = connection.getDbOption(option);
      return (value == null ? null : value.toString());
    }

    /**
     * The mode a statement asks for in its first comment (such as BULK_DELETE), or null.
     */
    public String getStatementMode(SqlStatement stmt) {
      return (stmt.getComments() == null || stmt.getComments().isEmpty() ? null : stmt.getComments().get(0).trim());
    }

    public WriteSession getExecutor() {
      return this;
    }

    /**
     * Runs the query on the connection's data access, with the statement's parameters.
     */
    public ResultReader getRowReader(SqlQueryStatement query) throws Exception {
      IDataAccess dataAccess = getDataAccess();
      IResultSet rs = dataAccess.executeQuery(createStatement(dataAccess, new SQLQuery(SqlParser.Parse(SqlBuilder.createBuilder().build(query)), parameters)), parameters, getExecuteOptions());
      return new ResultSetRowReader(rs::close, rs);
    }
  }
}
