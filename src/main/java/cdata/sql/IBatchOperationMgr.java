package cdata.sql;

/**
 * Collects statements into a batch and runs them together. Every batched statement shares the
 * SQL of the first; later calls only bind new parameters.
 */
public interface IBatchOperationMgr {
   void addBatch(IDataStatement statement, SqlParser query) throws Exception;

   void addBatch(IDataStatement statement, SqlParser query, QueryParameterCollection parameters) throws Exception;

   void clearBatch() throws Exception;

   int[] executeBatch() throws Exception;

   int getBatchAffectedRows(int index);

   Exception getBatchError(int index);

   int getBatchCount();

   void setContextVariable(String name, String value);
}
