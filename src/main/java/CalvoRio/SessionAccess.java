package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlTable;

/**
 * Writes the rows of a result set into a table of the data source.
 */
public interface SessionAccess {
   TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception;
}
