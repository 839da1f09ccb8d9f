package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The query text the pushdown planner builds for table t from the bound clauses of a statement
 * whose source reports one rank unsupported.
 */
class PushdownPlannerTest {
    private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);

    private SqlSelectStatement select;
    private final List<FilterNode> clauses = new ArrayList<FilterNode>();

    /**
     * The planner of the bound statement; clauses receives the roots of its conditions and its
     * ORDER BY node.
     */
    private PushdownPlanner planner(SqlParser parser, OperationRank unsupported, Object... elements) throws Exception {
        clauses.clear();
        select = (SqlSelectStatement) parser.getStatement();
        QueryPushdownPlanner plan = new QueryPushdownPlanner(parser, CONNECTION, ExecOptions.DEFAULT, NullTracer.instance());
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
        Hashtable<OperationRank, List<Object>> ops = new Hashtable<OperationRank, List<Object>>();
        ops.put(unsupported, new ArrayList<Object>(Arrays.asList(elements)));
        result.setUnsupportedOperations(ops);
        plan.applyEvaluationResult(result, false);
        SQLQuery query = new SQLQuery(parser, 1);
        QueryContext ctx = new QueryContext(CONNECTION, new QueryDefinition(new ConnectionStatement(CONNECTION, query), query, null, null));
        ctx.setQueryPlanner(plan);
        BindResult bound = new SelectBinder(ctx, null, select, null).bind();
        IdentityHashMap<FilterNode, Boolean> seen = new IdentityHashMap<FilterNode, Boolean>();
        for (ColumnOwnerNodes nodes : bound.getGroups().values()) {
            for (ColumnRef ref : nodes.asList()) {
                FilterNode root = ref;
                while (root.getParent() != null) {
                    root = root.getParent();
                }
                if ((root instanceof BaseCondition || root.isOrderBy()) && seen.put(root, Boolean.TRUE) == null) {
                    clauses.add(root);
                }
            }
        }
        return new PushdownPlanner(bound.getLimit(), bound.getOffset(), ctx);
    }

    private PushdownPlanner.PushdownResult pushed(String sql, OperationRank unsupported, String criteria) throws Exception {
        PushdownPlanner planner = planner(SqlParser.Parse(sql), unsupported);
        SqlTable t = select.getTable();
        return planner.buildPushdown(clauses, null, Arrays.asList(t), t, new ArrayList<FilterNode>(), criteria, false);
    }

    private String[] statements(String sql, OperationRank unsupported) throws Exception {
        return pushed(sql, unsupported, null).getStatements();
    }

    @Test
    void buildsTheTablesQuery() throws Exception {
        assertArrayEquals(new String[] {"WHERE [a] = 1 ORDER BY [a] LIMIT 10"},
                statements("SELECT b FROM t WHERE a = 1 ORDER BY a LIMIT 10", OperationRank.SelectListItem));
    }

    @Test
    void limitOffsetAlternativesAndCriteria() throws Exception {
        assertArrayEquals(new String[] {"WHERE [a] = 1 LIMIT 10 OFFSET 5"},
                statements("SELECT b FROM t WHERE a = 1 LIMIT 10 OFFSET 5", OperationRank.SelectListItem));
        // an OFFSET the source cannot take widens the LIMIT to cover the skipped rows
        assertArrayEquals(new String[] {"WHERE [a] = 1 LIMIT 15"},
                statements("SELECT b FROM t WHERE a = 1 LIMIT 10 OFFSET 5", OperationRank.Offset));
        // one statement per alternative of an OR, and then no ORDER BY
        assertArrayEquals(new String[] {"WHERE [a] = 1", "WHERE [b] > 2"},
                statements("SELECT b FROM t WHERE a = 1 OR b > 2 ORDER BY b DESC, a", OperationRank.SelectListItem));
        // given criteria are ANDed on; criteria that never match leave one empty statement
        assertArrayEquals(new String[] {"WHERE [a] = 1 AND c = 2"},
                pushed("SELECT b FROM t WHERE a = 1", OperationRank.SelectListItem, "c = 2").getStatements());
        PushdownPlanner.PushdownResult none = pushed("SELECT b FROM t WHERE a = 1", OperationRank.SelectListItem, "(0=1)");
        assertTrue(none.isAlwaysFalse());
        assertArrayEquals(new String[] {""}, none.getStatements());
    }

    /**
     * A WHERE condition on the right table of a LEFT JOIN drops the rows the join adds with NULLs,
     * so the planner asks for the join to be run as an inner join.
     */
    @Test
    void outerJoinFilteredByWhereAsksForAnInnerJoin() throws Exception {
        SqlParser parser = SqlParser.Parse("SELECT t.b FROM t LEFT JOIN u ON t.a = u.a WHERE u.x = 1");
        PushdownPlanner planner = planner(parser, OperationRank.Join, parser.getStatement().getTable().getJoin());
        List<SqlTable> tables = Arrays.asList(select.getTable(), select.getTable().getJoin().getTable());
        ColumnInfoResolver resolver = new ColumnInfoResolver(CONNECTION, select, new Hashtable<String, ColumnLookup>(), true);
        JoinConversionException e = assertThrows(JoinConversionException.class, () -> planner.plan(clauses, tables, resolver));
        assertEquals(JoinConversionException.Reason.JOIN_TYPE_CONVERSION, e.getReason());
        // an inner join loses no rows to the filter
        parser = SqlParser.Parse("SELECT t.b FROM t JOIN u ON t.a = u.a WHERE u.x = 1");
        PushdownPlanner inner = planner(parser, OperationRank.Join, parser.getStatement().getTable().getJoin());
        inner.plan(clauses, Arrays.asList(select.getTable(), select.getTable().getJoin().getTable()), resolver);
    }

    /**
     * With the NullFilter setting, each table of an inner join is asked only for rows whose join
     * column is not NULL, as only those can join.
     */
    @Test
    void innerJoinColumnsAreNotNullUnderTheNullFilter() throws Exception {
        for (String enabled : new String[] {"false", "true"}) {
            CONNECTION.setConnectionProperty("NullFilter", enabled);
            try {
                SqlParser parser = SqlParser.Parse("SELECT t.b FROM t JOIN u ON t.a = u.a");
                PushdownPlanner planner = planner(parser, OperationRank.Join, parser.getStatement().getTable().getJoin());
                SqlTable u = select.getTable().getJoin().getTable();
                planner.plan(clauses, Arrays.asList(select.getTable(), u), new ColumnInfoResolver(CONNECTION, select, new Hashtable<String, ColumnLookup>(), true));
                String[] pushed = planner.buildPushdown(clauses, null, Arrays.asList(u), u, new ArrayList<FilterNode>(), null, false).getStatements();
                assertArrayEquals(new String[] {enabled.equals("true") ? "WHERE [u].[a] IS NOT NULL" : ""}, pushed);
            } finally {
                CONNECTION.setConnectionProperty("NullFilter", null);
            }
        }
    }
}
