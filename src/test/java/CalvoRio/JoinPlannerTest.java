/*
 * Builds a key plan in which u.b is bound to t.a by an EQUAL at Optimized level, gives it to
 * JoinPlanner for tables t and u, and checks the column mapper it yields. The mapper maps t.a to
 * u.b and records one join column for t. With an empty JoinStateSet the planner yields no mapper.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdata.sql.ComparisonType;
import cdata.sql.SqlTable;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Tables t and u joined on u.b = t.a, as the key plan of u holds it.
 */
class JoinPlannerTest {
    /**
     * Every ColumnAccessor below takes this context's table names, so all of them share one
     * registry.
     */
    private final QueryContext ctx = new QueryContext(null);
    private final SqlTable t = SqlTable.createBuilder("t").build();
    private final SqlTable u = SqlTable.createBuilder("u").build();

    @Test
    void mapsColumnsTheJoinMakesEqual() throws Exception {
        GeneralColumnNode ta = new GeneralColumnNode("a", t);
        ColumnAccessor ub = new ColumnAccessor(new GeneralColumnNode("b", u), ctx.getTableNames());
        ConditionItemList items = new ConditionItemList();
        items.add(new ConditionItem(new ColumnAccessor(ta, ctx.getTableNames()), ComparisonType.EQUAL, PropagationLevel.Optimized));
        JoinStateSet states = new JoinStateSet();
        // The plan is stored under u, the table whose key column u.b the condition constrains.
        states.put(u, new PlanNode(ub, new ConditionEvaluator(ub, items), ctx));

        JoinColumnMapper mapper = new JoinPlanner(List.of(t, u), states, null, null).getColumnMapper();
        // Asks which column of u stands for t.a; the answer is the key of u's plan.
        ColumnRef mapped = mapper.findMappedColumn(ta, u);
        assertEquals("u.b", mapped.getQualifier() + "." + mapped.getName());
        assertEquals(1, mapper.getJoinColumnsOf(t).size());
        // without key plans no join links the tables
        assertNull(new JoinPlanner(List.of(t, u), new JoinStateSet(), null, null).getColumnMapper());
    }
}
