package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

/**
 * Transfers a result set into a table of a CSV connection: the table is created from the result's
 * column names when it has no file yet, and each row is inserted through the connection, so the
 * file takes the connection's delimiter, byte order mark and date formats.
 */
public class CsvResultSetWrapper implements SessionAccess {
    private final CsvDataConnection connection;

    public CsvResultSetWrapper(CsvDataConnection connection) {
        this.connection = connection;
    }

    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        ColumnInfo[] columns = resultSet.getMetadata();
        String name = table.getName();
        StringBuilder names = new StringBuilder();
        StringBuilder columnDefs = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            String sep = i == 0 ? "" : ", ";
            String column = "[" + columns[i].getColumnName().replace("]", "]]") + "]";
            names.append(sep).append(column);
            columnDefs.append(sep).append(column).append(" VARCHAR");
            markers.append(sep).append("@p").append(i);
        }
        if (connection.getTables(null, null, name, null).length == 0) {
            run("CREATE TABLE [" + name + "] (" + columnDefs + ")", null);
        }
        String insert = "INSERT INTO [" + name + "] (" + names + ") VALUES (" + markers + ")";
        int rows = 0;
        while (resultSet.next()) {
            QueryParameterCollection parameters = new QueryParameterCollection();
            for (int i = 0; i < columns.length; i++) {
                parameters.add(new QueryParameter("@p" + i, resultSet.getValue(i)));
            }
            run(insert, parameters);
            rows++;
        }
        TransferResult result = new TransferResult();
        result.affectedCount = rows;
        return result;
    }

    private void run(String sql, QueryParameterCollection parameters) throws Exception {
        SQLQuery query = new SQLQuery(SqlParser.Parse(sql), AbstractDriverAccess.COMMAND_TYPE_1);
        connection.executeQuery(connection.createStatement(query), parameters, 0);
    }
}
