package CalvoRio;

import cdata.sql.SqlStatement;

/**
 * The context for a query the source runs only in part: the rewrite rule of the planner's level
 * builds the statement to run instead, whose pushable part is nested in it, and that statement is
 * evaluated and decomposed again, so the engine does the rest.
 */
public class NestedPushdownContext extends PushdownContext {

    private final SqlRewriteRule rule;

    private NestedPushdownContext(QueryPushdownPlanner planner, SqlRewriteRule rule) {
        super(planner);
        this.rule = rule;
    }

    public static NestedPushdownContext create(QueryPushdownPlanner planner) {
        return new NestedPushdownContext(planner, SqlRewriteRule.create(planner));
    }

    /**
     * The rule's statement for the definition, or null when the rule builds none.
     */
    @Override
    public SqlStatement getStatement(QueryDefinition definition) throws Exception {
        return rule.getStatement(definition);
    }

    @Override
    public boolean isEvaluated() {
        return true;
    }
}
