package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.ISupportClose;
import cdata.sql.QueryParameterCollection;

/**
 * A statement the connection's command factory made for one parsed statement (StatementBase is
 * one): run with parameter values, then closed.
 */
public interface QueryCommand extends ISupportClose {
   IResultSet execute(QueryParameterCollection parameters) throws Exception;
}
