/*
 * Builds a ColumnUsageValidator for a parsed SELECT whose table reports one column, dim, marked as
 * an analytic dimension, and checks how validation treats a WHERE filter on that column. The
 * helper parses the SQL and runs the pushdown planner with an empty WHERE list. It binds the
 * statement to split the column references into the selected one and the filtered one, and in the
 * pushed case adds the filter's predicate to the planner's WHERE operations. Both references are
 * then registered with the validator. Each case calls validate and reads the filtered reference's
 * client-side flag afterwards.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.DriverException;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A filter on an analytic dimension the query does not select: an error when the planner pushes
 * it to WHERE, run client-side otherwise, and allowed once the column is selected.
 */
class ColumnUsageValidatorTest {
    /** Every column of every table is an analytic dimension. */
    private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null) {
        @Override
        public ColumnInfo[] getColumns(String catalog, String schema, String table) {
            // Whatever table is asked for, one VARCHAR column named dim is returned, and the
            // trailing name/value list is what marks it as an analytic dimension.
            return new ColumnInfo[] {new ColumnInfo(0, null, null, table, "dim", Types.VARCHAR, 0, 10, 0, 0, false, true, false, false, false,
                    false, false, null, null, Arrays.asList("other:analyticDimension", "true"))};
        }
    };

    /**
     * Set by validator to the reference whose parent is not a predicate, that is, the selected
     * column; if several such references exist, the last one wins.
     */
    private ColumnRef select;
    /**
     * Set by validator to the reference under a PredicateNode; the test reads its client-side flag
     * after validate.
     */
    private ColumnRef filtered;

    private ColumnUsageValidator validator(String sql, boolean pushed) throws Exception {
        SqlParser parser = SqlParser.Parse(sql);
        QueryPushdownPlanner plan = new QueryPushdownPlanner(parser, CONNECTION, ExecOptions.DEFAULT, NullTracer.instance());
        // A Partial evaluation with an empty list under OperationRank.Where is applied to the
        // planner before binding, so the planner's WHERE operations hold only what the pushed case
        // adds later.
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
        Hashtable<OperationRank, List<Object>> ops = new Hashtable<OperationRank, List<Object>>();
        ops.put(OperationRank.Where, new ArrayList<Object>());
        result.setUnsupportedOperations(ops);
        plan.applyEvaluationResult(result, false);
        SQLQuery query = new SQLQuery(parser, 1);
        QueryContext ctx = new QueryContext(CONNECTION, new QueryDefinition(new ConnectionStatement(CONNECTION, query), query, null, null));
        ctx.setQueryPlanner(plan);
        BindResult bound = new SelectBinder(ctx, null, (SqlSelectStatement) parser.getStatement(), null).bind();
        for (ColumnOwnerNodes nodes : bound.getGroups().values()) {
            for (ColumnRef ref : nodes.asList()) {
                if (ref.getParent() instanceof PredicateNode) {
                    filtered = ref;
                } else {
                    select = ref;
                }
            }
        }
        // Registering the predicate as a WHERE operation is the only difference between the pushed
        // and unpushed cases.
        if (pushed) {
            plan.getOperations(OperationRank.Where).add(filtered.getParent());
        }
        ColumnUsageValidator validator = new ColumnUsageValidator(ctx);
        validator.registerColumns(Arrays.asList(select));
        validator.putCriteria(filtered.getParent(), Arrays.asList(filtered));
        return validator;
    }

    @Test
    void unselectedDimensionInAPushedWhereIsRejected() throws Exception {
        // dim is filtered but only x is selected, and the filter is pushed, so validate must throw
        // with a message naming the column.
        DriverException e = assertThrows(DriverException.class,
                () -> validator("SELECT x FROM t WHERE dim = 'a'", true).validate(new ArrayList<FilterNode>(), new ArrayList<FilterNode>()));
        assertTrue(e.getMessage().contains("references column 'dim'"), e.getMessage());

        // The same query unpushed passes validation, and the filter reference is marked for
        // client-side evaluation.
        validator("SELECT x FROM t WHERE dim = 'a'", false).validate(new ArrayList<FilterNode>(), new ArrayList<FilterNode>());
        assertTrue(filtered.isClientSide());

        // With dim selected, a pushed filter on it passes and is not marked client-side.
        validator("SELECT dim FROM t WHERE dim = 'a'", true).validate(new ArrayList<FilterNode>(), new ArrayList<FilterNode>());
        assertFalse(filtered.isClientSide());
    }
}
