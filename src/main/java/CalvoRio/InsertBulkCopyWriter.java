package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.SqlTable;

import java.sql.PreparedStatement;

/**
 * The writer of the INSERT transfer: one INSERT with a parameter per mapped column, run for each
 * source row (in batches when the options ask for them).
 */
class InsertBulkCopyWriter extends BulkCopyWriter {
    public InsertBulkCopyWriter(AbstractRealDbAccess connection, ILogger logger, int batchSize) {
        super(connection, logger, batchSize);
    }

    @Override
    public TransferResult write(IResultSet resultSet, SqlTable table, ColumnInfo[] columns, Integer[] columnMap,
            TransferOptions options) throws Exception {
        PreparedStatement statement = prepareStatement(table, columns, columnMap, options);
        try {
            return writeRows(statement, resultSet, columns, columnMap, options);
        } finally {
            statement.close();
        }
    }

    /**
     * INSERT INTO table (mapped columns, in target order) VALUES (?, ...), quoted as the access
     * quotes; the parameters follow the dense order writeRows binds the values in.
     */
    @Override
    protected String buildSql(SqlTable table, ColumnInfo[] columns, Integer[] columnMap, TransferOptions options)
            throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columnMap.length; i++) {
            if (columnMap[i].intValue() != -1) {
                if (names.length() > 0) {
                    names.append(", ");
                    values.append(", ");
                }
                names.append(connection.quoteIdentifier(columns[columnMap[i].intValue()].getColumnName()));
                values.append('?');
            }
        }
        return "INSERT INTO " + connection.buildTableSql(table) + " (" + names + ") VALUES (" + values + ")";
    }
}
