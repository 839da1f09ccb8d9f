package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;

/**
 * The capability check of the statement executor: how much of a statement on the provider's local
 * schema that schema runs itself. Without a provider it is QueryCapabilityEvaluator's check of the
 * connection.
 */
public class CapabilityChecker extends QueryCapabilityEvaluator {
    private SchemaManager schema;

    public CapabilityChecker() {
        super(null);
    }

    @Override
    public void setConnection(IDataConnection conn) {
        super.setConnection(conn);
        schema = conn instanceof ConnectionContext ? ((ConnectionContext) conn).getProvider().getSchemaManager() : null;
    }

    @Override
    public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
        return schema != null ? schema.canExecute(statement) : super.canExecute(statement);
    }
}
