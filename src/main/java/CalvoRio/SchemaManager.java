package CalvoRio;

import cdata.sql.IQueryEvaluation;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlDropStatement;
import cdata.sql.SqlTable;

/**
 * The provider's local schema: the tables statements on "#TEMP" names run on, made, emptied and
 * dropped by those statements. It is also the data access their SELECTs read; MemoryBulkDataAccess
 * is the provider's. As a query evaluation it says which SELECTs it runs itself; the engine computes
 * the others over its tables.
 */
public interface SchemaManager extends BulkDataAccess, IQueryEvaluation {
   /**
    * The table, made without columns when it does not exist and create is set; otherwise null for
    * a missing table.
    */
   TableDescriptor getTableDescriptor(SqlTable table, boolean create) throws Exception;

   /**
    * Makes the table with the defined columns; an existing table is an error.
    */
   void createTable(SqlCreateTableStatement statement) throws Exception;

   /**
    * Removes the rows the statement's WHERE selects (every row without one); returns their number.
    */
   int deleteRows(SqlDeleteStatement statement) throws Exception;

   /**
    * Drops the table; a missing one is an error unless the statement says IF EXISTS.
    */
   void dropTable(SqlDropStatement statement) throws Exception;
}
