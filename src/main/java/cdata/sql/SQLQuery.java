package cdata.sql;

import java.util.Hashtable;

/**
 * A parsed query with its command type (1 for query text, 4 for a stored procedure call). The
 * batch id and the per-query settings stay null unless a caller supplies them.
 */
public class SQLQuery {
   private SqlParser query;
   private final int commandType;
   private String batchId;
   private Hashtable settings;
   private QueryParameterCollection parameters;

   public SQLQuery(SqlParser query, int commandType) {
      this.query = query;
      this.commandType = commandType;
   }

   /**
    * A query text (command type 1) with the parameter values it is to run with.
    */
   public SQLQuery(SqlParser query, QueryParameterCollection parameters) {
      this(query, 1);
      this.parameters = parameters;
   }

   /**
    * A query text (command type 1) with its per-query settings, the parameter values it is to run
    * with and the batch id it is known by (a write statement gives the text it was made from).
    */
   public SQLQuery(SqlParser query, Hashtable settings, QueryParameterCollection parameters, String batchId) {
      this(query, parameters);
      this.settings = settings;
      this.batchId = batchId;
   }

   public QueryParameterCollection getParameters() {
      return parameters;
   }

   public SqlParser getQuery() {
      return query;
   }

   public void setQuery(SqlParser query) {
      this.query = query;
   }

   public int getCommandType() {
      return commandType;
   }

   public String getBatchId() {
      return batchId;
   }

   public Hashtable getSettings() {
      return settings;
   }
}
