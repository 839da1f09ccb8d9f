package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.SQLQuery;

/**
 * The statement the engine makes when it has no source to make one: the same minimal statement as
 * ConnectionStatement, under the engine's name.
 */
public class EngineStatement extends ConnectionStatement {
    public EngineStatement(IDataConnection connection, SQLQuery query) {
        super(connection, query);
    }
}
