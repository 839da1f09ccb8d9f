package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.SqlColumn;
import cdata.sql.SqlDistinctFromColumn;

/**
 * A scalar function evaluated by the engine, row by row: a function call, an operation (which the
 * binder turns into an EXPR call) or an IS [NOT] DISTINCT FROM test. The function is looked up by
 * name in the connection's functions for the statement's dialect.
 */
public class ScalarFunctionNode extends FunctionNode {
    private final Dialect dialect;
    private final ConnectionSettings settings;

    public ScalarFunctionNode(SqlColumn column, FilterNode parent, Dialect dialect, ConnectionSettings settings) {
        super(column, column instanceof SqlDistinctFromColumn ? "DISTINCT FROM"
            : column.getColumnName() == null ? null : column.getColumnName().toUpperCase(), parent);
        this.dialect = dialect;
        this.settings = settings;
    }

    public Dialect getDialect() {
        return dialect;
    }

    public ConnectionSettings getSettings() {
        return settings;
    }
}
