package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlParser;

/**
 * An INSERT whose rows come from a SELECT: the data access runs it and reports the rows inserted.
 * A SELECT that reads a #TEMP table runs on the connection's local store (a TempTableStatement),
 * and the rows it gives go to the source as the values of one INSERT; the #TEMP table stays.
 */
public class InsertSelectStatement extends StatementBase {

  @Override
  public IResultSet execute() throws Exception {
    SqlInsertStatement insert = this.parser.getInsert();
    StatementBase select = new StatementFactory().createStatement(this.connection, new SqlParser(insert.getSelect()));
    if (!(select instanceof TempTableStatement))
      return super.execute();
    IResultSet rows = select.execute(this.parameters);
    ColumnInfo[] columns = rows.getMetadata();
    SqlBuilder builder = SqlBuilder.createBuilder();
    StringBuilder sql = new StringBuilder("INSERT INTO " + builder.buildTable(insert.getTable())
        + (insert.getColumns().size() > 0 ? " (" + builder.buildColumns(insert.getColumns()) + ")" : "") + " VALUES ");
    QueryParameterCollection values = new QueryParameterCollection();
    while (rows.next()) {
      for (int i = 0; i < columns.length; i++) {
        sql.append(i > 0 ? ", @p" : values.size() > 0 ? "), (@p" : "(@p").append(values.size());
        values.add(new QueryParameter("@p" + values.size(), columns[i].getDataType(), rows.getValue(i)));
      }
    }
    rows.close();
    if (values.size() == 0)
      return new ResultSetBuilder(this.context, null).withRowsAffected(0).build();
    IDataAccess dataAccess = getDataAccess();
    this.statement = createStatement(dataAccess, new SQLQuery(SqlParser.Parse(sql.append(")").toString()), this.mode));
    IResultSet written = dataAccess.executeQuery(this.statement, values, getExecuteOptions());
    int count = written.getRowsAffected();
    written.close();
    return new ResultSetBuilder(this.context, null).withRowsAffected(count).build();
  }
}
