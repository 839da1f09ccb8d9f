package CalvoRio;

import cdata.sql.IResultSet;

/**
 * A statement whose result the query cache already holds.
 */
public abstract class CachedStatement extends StatementBase {
   public abstract IResultSet getResultSet() throws Exception;
}
