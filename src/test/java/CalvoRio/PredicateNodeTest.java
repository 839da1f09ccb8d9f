/*
 * Evaluates single PredicateNode comparisons over one-column rows, and turns comparisons into
 * pushed TableCondition text. outcomes builds a column node a at row index 0, binds the predicate
 * to a shared QueryContext and evaluates it once for each value. push calls toCondition and reads
 * the first value combination, and plan prints the index conditions of that combination's plan
 * node.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class PredicateNodeTest {
    private final QueryContext ctx = new QueryContext(null);
    private final SqlTable t = SqlTable.createBuilder("t").build();

    private static ConstantNode value(int type, Object v) {
        // A null v gives the null SqlValue whatever the type, which is how these tests write SQL
        // NULL.
        SqlValue sql = v == null ? SqlValue.getNullValueInstance() : new SqlValue(type, v, null);
        return new ConstantNode(new SqlConstantColumn(new SqlValueExpression(sql)), null, null);
    }

    /** The outcome of "a op right" for each value of a, read from the row (null for UNKNOWN). */
    private String outcomes(ComparisonType type, ExpressionNode right, SqlExpression rightSql, Object... values) throws Exception {
        GeneralColumnNode a = new GeneralColumnNode(new SqlGeneralColumn(t, "a"), null, t);
        // Index 0 is where row.add puts the single value of each row built below.
        a.setIndex(0);
        // The type comes from the first value only, so each call passes a non-null value first.
        a.setDataType(values[0] instanceof String ? Types.VARCHAR : Types.INTEGER);
        PredicateNode node = new PredicateNode(new SqlCriteria(a.getExpression(), type, rightSql), null, null, false);
        node.setLeft(a);
        node.setRight(right);
        // Binding happens once, before any evaluate call.
        node.bind(ctx);
        StringBuilder text = new StringBuilder();
        for (Object v : values) {
            RowBuffer row = new RowBuffer();
            row.add(v);
            // Each outcome prints as true, false or null, followed by a space.
            text.append(node.evaluate(row)).append(' ');
        }
        // trim drops the space left after the last outcome.
        return text.toString().trim();
    }

    private String outcomes(ComparisonType type, ConstantNode right, Object... values) throws Exception {
        return outcomes(type, right, right.getExpression(), values);
    }

    @Test
    void comparesWithThreeValuedLogic() throws Exception {
        // 1 = 1 is true, 2 = 1 is false, and NULL = 1 is UNKNOWN, which prints as null.
        assertEquals("true false null", outcomes(ComparisonType.EQUAL, value(Types.INTEGER, 1), 1, 2, null));
        // 1 > 1 is false, 2 > 1 is true and 0 > 1 is false.
        assertEquals("false true false", outcomes(ComparisonType.BIGGER, value(Types.INTEGER, 1), 1, 2, 0));
        // IS never yields UNKNOWN: 1 IS NULL gives false and NULL IS NULL gives true.
        assertEquals("false true", outcomes(ComparisonType.IS, value(Types.INTEGER, null), 1, null));
        assertEquals("true false", outcomes(ComparisonType.IS_NOT, value(Types.INTEGER, null), 1, null));
        assertEquals("true false", outcomes(ComparisonType.BIGGER, value(Types.TIME, java.sql.Time.valueOf("10:00:00")), java.sql.Time.valueOf("11:00:00"), java.sql.Time.valueOf("09:00:00")));
    }

    @Test
    void likeMatchesAnEscapedAnchoredPattern() throws Exception {
        // The pattern is a, then a literal underscore, then anything. "ab" lacks the underscore,
        // while "A_\nx" matches, so case is ignored and % spans a line break. A NULL value gives
        // UNKNOWN.
        assertEquals("true false true null", outcomes(ComparisonType.LIKE, value(Types.VARCHAR, "a\\_%"), "a_b", "ab", "A_\nx", null));
        // brackets pass through as a character class
        assertEquals("false true", outcomes(ComparisonType.LIKE, value(Types.VARCHAR, "[x]%"), "[x]1", "x1"));
    }

    @Test
    void inListIsUnknownWhenOnlyItsNullCouldMatch() throws Exception {
        ExpressionListNode list = new ExpressionListNode(null);
        list.addChild(null, value(Types.INTEGER, 1));
        list.addChild(null, value(Types.INTEGER, null));
        SqlExpression sql = new SqlExpressionList(new SqlExpression[]{list.getChildren().get(0).getExpression(), list.getChildren().get(1).getExpression()});
        // 1 is in the list. 2 matches no non-null member, and the NULL member leaves the result
        // UNKNOWN.
        assertEquals("true null", outcomes(ComparisonType.IN, list, sql, 1, 2));
        // as in SQL, 2 NOT IN (1, NULL) is UNKNOWN
        assertEquals("false null", outcomes(ComparisonType.NOT_IN, list, sql, 1, 2));
    }

    private String push(ExpressionNode left, ComparisonType type, ExpressionNode right, boolean valid, ColumnMapping mapping, PushableMarkerList markers) throws Exception {
        PredicateNode node = new PredicateNode(new SqlCriteria(left.getExpression(), type, right.getExpression()), null, null, false);
        node.setLeft(left);
        node.setRight(right);
        // The condition is built for table t, and only the first combination of the result is
        // read.
        TableCondition condition = node.toCondition(valid, t, mapping, markers, ctx, false, null);
        ValueCombination combination = condition.getCombinations().get(0);
        return combination.getCondition() + " " + combination.getMatch();
    }

    @Test
    void pushesAComparisonAsWrittenOrRewrittenForTheTable() throws Exception {
        SqlTable u = SqlTable.createBuilder("u").build();
        GeneralColumnNode a = new GeneralColumnNode(new SqlGeneralColumn(t, "a"), null, t);
        GeneralColumnNode b = new GeneralColumnNode(new SqlGeneralColumn(u, "b"), null, u);
        PushableMarkerList none = new PushableMarkerList();
        // A column of t compared with a constant is pushed as written, with no fixed match.
        assertEquals("[t].[a] > 5 null", push(a, ComparisonType.BIGGER, value(Types.INTEGER, 5), true, null, none));
        // A column of u on its own gives t no condition, and the match is reported as true.
        assertEquals("null true", push(b, ComparisonType.EQUAL, value(Types.INTEGER, 1), false, null, none));
        // u.b = t.a through an inner join, so u.b = 1 narrows t as t.a = 1
        ColumnMapping mapping = new ColumnMapping();
        mapping.put(b, a);
        // With b mapped to a, the same comparison is pushed as a condition on t.a.
        assertEquals("[t].[a] = 1 null", push(b, ComparisonType.EQUAL, value(Types.INTEGER, 1), false, mapping, none));
        // two constants are compared at once
        assertEquals("1 = 2 false", push(value(Types.INTEGER, 1), ComparisonType.EQUAL, value(Types.INTEGER, 2), true, null, none));
        // a subquery run ahead is pushed as its value; a NULL one can never match
        PushableMarkerList markers = new PushableMarkerList();
        for (Integer v : new Integer[]{7, null}) {
            PushableMarker marker = new PushableMarker(null, null, null, false, InStrategyTest.noConnector(), ctx) {
                @Override
                public Value evaluate(RowBuffer row) {
                    return new Value(v, Types.INTEGER);
                }
            };
            markers.add(marker);
            // A marker value of 7 is pushed as that constant, while a NULL value gives the
            // never-true condition and a false match.
            assertEquals(v == null ? "(0=1) false" : "[t].[a] = 7 null", push(a, ComparisonType.EQUAL, marker, false, null, markers));
        }
    }

    private static String plan(TableCondition condition) {
        StringBuilder text = new StringBuilder();
        PlanNode plan = condition.getCombinations().get(0).getPlan();
        for (ColumnAccessor key : plan.keySet()) {
            text.append(key).append(':');
            for (ConditionItemList items : plan.get(key)) {
                for (ComparisonCondition c : items) {
                    text.append(c.getComparisonType()).append(' ').append(c.getNode().getRef().getValue()).append('|');
                }
            }
        }
        return text.toString();
    }

    @Test
    void aSlicedTableGetsTheIndexConditionOfAConstantOnEitherSide() throws Exception {
        // The slicing ties t's start and end columns to a time span, and the overridden context
        // hands it to toCondition through getTimeSpans.
        TimeSpanSlicing slicing = new TimeSpanSlicing(0, "start", "end");
        slicing.setTable(t);
        QueryContext sliced = new QueryContext(null) {
            @Override
            public TimeSpanSet getTimeSpans() {
                return new TimeSpanSet(java.util.Arrays.asList(slicing));
            }
        };
        GeneralColumnNode start = new GeneralColumnNode(new SqlGeneralColumn(t, "start"), null, t);
        // 5 <= t.start is t.start >= 5
        PredicateNode range = new PredicateNode(new SqlCriteria(value(Types.INTEGER, 5).getExpression(), ComparisonType.SMALLER_EQUAL, start.getExpression()), null, null, false);
        range.setLeft(value(Types.INTEGER, 5));
        range.setRight(start);
        // With the constant on the left, <= flips to >= on the column, which is the form the index
        // condition takes.
        assertEquals("t.start:BIGGER_EQUAL 5|", plan(range.toCondition(true, t, null, new PushableMarkerList(), sliced, false, null)));
        // Planning the condition also records on the slicing that its start column was matched.
        assertTrue(slicing.hasStartMatches());
    }
}
