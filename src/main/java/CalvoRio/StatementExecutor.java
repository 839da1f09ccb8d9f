/*
 * Prepares and runs one parsed SQL statement against the connection's schema manager and data
 * access layer. prepare calls setupInsert, which swaps the parser for a copy whose table is
 * resolved, records that table, and for inserts builds an InsertExecutor bound to the insert
 * columns. execute then dispatches on the statement class: inserts go through that executor,
 * create, delete and drop go to the schema manager, and anything else runs as a query.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.NormalizationOption;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlDropStatement;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.StatementType;

class StatementExecutor extends StatementBase {

  /**
   * Set only by setupInsert for statements with an insert part; execute treats null as nothing to
   * insert.
   */
  private InsertExecutor insertExecutor;
  /**
   * Resolved by prepareStatement and read by getColumnInfos, so prepareStatement must run first.
   */
  private SqlTable table;

  @Override
  public IDataStatement prepare() throws Exception {
    configure();
    validateStatement();
    setupInsert();
    SQLQuery query = new SQLQuery(parser, AbstractDriverAccess.COMMAND_TYPE_1);
    statement = new ConnectionStatement( connection, query );
    // prepare returns null; the built statement is kept in the statement field.
    return null;
  }

  @Override
  public void setupInsert() throws Exception {
    SqlStatement sql = parser.getStatement();
    // Statements without a table name skip resolution and insert setup, leaving table and
    // insertExecutor unset.
    if (sql == null || sql.getTableName() == null) {
      return;
    }
    StatementType statementType = parser.getStatementType();
    if (statementType == StatementType.SELECT) {
      // SELECT statements are normalized before the table is resolved.
      parser.normalize(NormalizationOption.buildNormalizationOption(NormalizationOption.DEFAULT_NORMALIZATIONS), connection);
    }
    prepareStatement(statementType);
    
    if (parser.getInsert() != null) {
      // Column metadata may be null if the lookup failed; it is passed to bindColumns as is.
      ColumnInfo[] columns = getColumnInfos();
      SqlCollection<SqlColumn> insertColumns = parser.getInsert().getColumns();
      TableDescriptor descriptor = connection.getProvider().getSchemaManager().getTableDescriptor(table, true);
      for ( SqlColumn column : insertColumns ) {
        descriptor.addColumn(column);
      }
      insertExecutor = new InsertExecutor(connection, descriptor);
      insertExecutor.bindColumns(insertColumns, columns);
    }
  }

  @Override
  public IResultSet execute() throws Exception {
    
    SchemaManager metaData = connection.getProvider().getSchemaManager();
    SqlStatement sql = parser.getStatement();

    if (sql instanceof SqlInsertStatement) {
      SqlInsertStatement insSql = (SqlInsertStatement)sql;
      if (insertExecutor == null) {
        // An insert with no executor reports a result with no row count.
        return new UpdateResultBuilder(connection, null).withoutCount().build();
      }
        if (insSql.getSelect() != null) {
          int rowsInserted = insertExecutor.insertFromSelect(insSql.getSelect(),parameters);
          return new UpdateResultBuilder(connection, null).withCount(rowsInserted).build();
        }else {
          int rowsInserted = insertExecutor.insertValues(insSql.getColumns(), insSql.getValues(), parameters);
          return new UpdateResultBuilder(connection, null).withCount(rowsInserted).build();
        }
    }else if (sql instanceof SqlCreateTableStatement) {
      metaData.createTable((SqlCreateTableStatement)sql);
      return new UpdateResultBuilder(connection, null).withCount(0).build();
    }else if (sql instanceof SqlDeleteStatement) {
      return new UpdateResultBuilder(connection, null).withCount(metaData.deleteRows((SqlDeleteStatement)sql)).build();
    }else if (sql instanceof SqlDropStatement) {
      metaData.dropTable((SqlDropStatement)sql);
      return new UpdateResultBuilder(connection, null).withCount(0).build();
    }
    else {
      SQLQuery query = new SQLQuery(parser, queryContext, null, null);
      CapabilityChecker capChecker = new CapabilityChecker();
      capChecker.setConnection(connection);
      // Any capability result other than Complete wraps the direct access in ExecModel.
      boolean canExecuteFromCAPDB = capChecker.canExecute(query).getResultInfo() != ResultInfo.Complete;
      IDataAccess dataAccess = new DirectDataAccess(connection, connection.getProvider().getSchemaManager());
      // When the source can't fully execute the query, wrap the
      // direct data access with another layer.
      if (canExecuteFromCAPDB) {
        dataAccess = new ExecModel(connection, dataAccess, dataAccess);
      }
      statement = dataAccess.createStatement(new SQLQuery(parser, queryContext, null, null));
      return dataAccess.executeQuery(statement, parameters, resultOptions);
    }
  }

  private ColumnInfo[] getColumnInfos() {
    String name = table.getName();
    if(name != null) {
      name = SqlHelper.normalizeName(name);
    }
    ColumnQueryOptions options = new ColumnQueryOptions();
    options.includeKeys = true;
    options.includeHiddenColumns = false;
    options.refresh = false;
    try {
      return connection.getColumns(table.getCatalog(), table.getSchema(), name, options);
    }catch (Exception e) {
      // Lookup failures are logged under METADATA at level 1 rather than thrown.
      connection.log(1, LogCategory.METADATA, StringUtil2.getMessage(e));
      return null;
    }
  }

  private void prepareStatement(StatementType type) throws Exception {
    // Works on a clone, so the original parser is replaced only once resolution has finished
    // without throwing.
    SqlParser newQuery = (SqlParser)parser.clone();
    TableResolver modifier = new TableResolver(connection);
    if (type == StatementType.SELECT) {
      // For SELECT the resolver modifies the cloned statement in place and the table is read back
      // from it; otherwise the table is resolved and set on the statement explicitly.
      modifier.modify(newQuery);
      table = newQuery.getStatement().getTable();
    }else {
      table = modifier.resolve(newQuery.getStatement().getTable());
      newQuery.getStatement().setTable(table);
    }
    parser = newQuery;
  }
}
