package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.SqlColumn;

/**
 * Creates the node of a scalar function call the engine evaluates itself.
 */
public final class NodeFactory {
    private NodeFactory() {
    }

    public static ExpressionNode createNode(Dialect dialect, SqlColumn column, ConnectionSettings settings, FilterNode parent) {
        return new ScalarFunctionNode(column, parent, dialect, settings);
    }
}
