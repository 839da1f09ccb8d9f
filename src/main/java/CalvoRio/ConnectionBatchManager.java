package CalvoRio;

import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection's batch of write statements: each queued statement keeps a copy of its
 * parameter values, and executing the batch runs them in order on the connection's data access.
 * A failing entry does not stop the others; its error is kept by index and its count is 0.
 */
public class ConnectionBatchManager implements IBatchOperationMgr {
  private final PropertySource connection;
  private final List<SqlParser> queries = new ArrayList<>();
  private final List<QueryParameterCollection> parameters = new ArrayList<>();
  private final Map<String, String> contextVariables = new HashMap<>();
  private int[] affected = new int[0];
  private Exception[] errors = new Exception[0];

  public ConnectionBatchManager(PropertySource connection) {
    this.connection = connection;
  }

  @Override
  public void addBatch(IDataStatement statement, SqlParser query) throws Exception {
    addBatch(statement, query, null);
  }

  @Override
  public void addBatch(IDataStatement statement, SqlParser query, QueryParameterCollection parameters) throws Exception {
    QueryParameterCollection copy = new QueryParameterCollection();
    if (parameters != null)
      copy.addAll(parameters);
    this.queries.add(query);
    this.parameters.add(copy);
  }

  @Override
  public void clearBatch() {
    this.queries.clear();
    this.parameters.clear();
  }

  /**
   * Runs the queued statements and empties the queue; the counts and errors stay readable by
   * index until the next run.
   */
  @Override
  public int[] executeBatch() throws Exception {
    IDataAccess dataAccess = this.connection.getDefaultDataAccess();
    int count = this.queries.size();
    this.affected = new int[count];
    this.errors = new Exception[count];
    for (int i = 0; i < count; i++) {
      try {
        IDataStatement stmt = dataAccess.createStatement(new SQLQuery(this.queries.get(i), AbstractDriverAccess.COMMAND_TYPE_1));
        for (Map.Entry<String, String> v : this.contextVariables.entrySet())
          stmt.setContextVariable(v.getKey(), v.getValue());
        IResultSet rs = dataAccess.executeQuery(stmt, this.parameters.get(i), 0);
        this.affected[i] = rs == null ? 0 : Math.max(0, rs.getRowsAffected());
        if (rs != null)
          rs.close();
      }
      catch (Exception ex) {
        this.errors[i] = ex;
      }
    }
    clearBatch();
    return this.affected;
  }

  @Override
  public int getBatchAffectedRows(int index) {
    return this.affected[index];
  }

  @Override
  public Exception getBatchError(int index) {
    return this.errors[index];
  }

  @Override
  public int getBatchCount() {
    return this.queries.size();
  }

  /**
   * Each statement of the batch is run with these context variables.
   */
  @Override
  public void setContextVariable(String name, String value) {
    this.contextVariables.put(name, value);
  }
}
