/*
 * Contract for a statement bound to a connection: it carries a query and its parameters, a
 * timeout, named context variables, a state store and a config, and can be closed.
 */
package cdata.sql;

public interface IDataStatement extends ISupportClose {
  IDataConnection getConnection();

  String getUserStatementId();

  int getTimeout();

  void setTimeout(int timeout);

  boolean getQueryPassThrough();

  SQLQuery getQuery();

  void setQuery(SQLQuery query);

  QueryParameterCollection getQueryParameters();

  void setQueryParameters(QueryParameterCollection query);

  @Override
  void close() throws Exception;

  String[] getContextVariableNames();

  String getContextVariableValue(String varName);

  void setContextVariable(String varName, String varValue);

  DataStatementStateStore getStateStore();
  DataStatementConfig getConfig();
  void setConfig(DataStatementConfig dataStatementConfig);
}
