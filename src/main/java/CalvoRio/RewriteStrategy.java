package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

/**
 * Folds the client-side functions of a query whose arguments are all constants into their values,
 * so the source receives literals it can compare, and runs the folded query through the engine
 * from the top. A query with nothing to fold is left to the next strategy; so is the folded one on
 * its second pass. A query without a real table (none, or the planner's #dummy placeholder) is too:
 * the source cannot read the placeholder, and the interpreted strategy answers such a query.
 */
public class RewriteStrategy implements ExecutionStrategy {

    private final QueryDefinition definition;

    private final IFunctionResolver functionResolver;

    public RewriteStrategy(QueryDefinition definition, IFunctionResolver functionResolver) {
        this.definition = definition;
        this.functionResolver = functionResolver;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        SqlTable table = definition.getQuery().getQuery().getStatement().getTable();
        if (table == null || SqlUtilities.isDummyTable(table.getName())) {
            return null;
        }
        SqlParser folded = (SqlParser) definition.getQuery().getQuery().clone();
        Folder folder = new Folder(InterpretedStrategy.contextOf(conn.getConnection()));
        folder.modify(folded);
        if (!folder.changed) {
            return null;
        }
        final QueryDefinition run = conn.createQueryDefinition(definition, folded, definition.getQueryParameters(), null);
        return new StrategyResult(style -> conn.executeQuery(run, definition.getQueryParameters(), style));
    }

    /**
     * Replaces each foldable function by a constant column of its value under the same alias.
     */
    private class Folder extends SqlModifier {

        private final FunctionEvaluationContext context;

        private boolean changed;

        Folder(FunctionEvaluationContext context) {
            this.context = context;
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
            if (column instanceof SqlFormulaColumn) {
                SqlValue value = InterpretedStrategy.fold(column, functionResolver, context);
                if (value != null) {
                    changed = true;
                    return new SqlConstantColumn(column.getAlias(), new SqlValueExpression(value));
                }
            }
            return super.modifyColumn(column);
        }
    }
}
