package CalvoRio;

import cdata.sql.IFunctionResolver;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

/**
 * Runs the statement a pushdown context gives in place of the query. The query's own statement
 * runs under the query's definition; another one under a definition made for it from the query's.
 * A context without a statement leaves the query to the next strategy.
 */
public class ContextStrategy implements ExecutionStrategy {

    private final PushdownContext context;

    private final QueryDefinition definition;

    /**
     * The statement run resolves its own functions, so the resolver is not kept.
     */
    public ContextStrategy(PushdownContext context, QueryDefinition definition, IFunctionResolver functionResolver) {
        this.context = context;
        this.definition = definition;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        SqlStatement statement = context.getStatement(definition);
        if (statement == null) {
            return null;
        }
        final QueryDefinition run = statement == definition.getQuery().getQuery().getStatement() ? definition
                : conn.createQueryDefinition(definition, new SqlParser(statement), definition.getQueryParameters(), null);
        final boolean evaluated = context.isEvaluated();
        return new StrategyResult(style -> conn.executeRecursionAware(run, style, evaluated));
    }
}
