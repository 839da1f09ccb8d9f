package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.SqlTable;

/**
 * A data access that holds its tables as BulkTables the bulk table manager changes directly.
 */
public interface BulkDataAccess extends IDataAccess {
   /**
    * The table, or null when it does not exist.
    */
   BulkTable getTable(SqlTable table) throws Exception;
}
