/*
 * Tests how IN-style predicates become table conditions that can be pushed to a source. Small
 * builders make column, constant and row nodes, sql mirrors a node tree as a SqlExpression, and in
 * ties both into a PredicateNode. push calls toCondition for table t and renders the result,
 * marking flagged conditions and restricted alternatives. With valid true the predicate is kept as
 * written; with false it becomes value-by-value conditions. The first test covers literal lists
 * and row lists, and the second covers subqueries whose values the test supplies by overriding
 * evaluate.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class InStrategyTest {
    private final QueryContext ctx = new QueryContext(null);

    /**
     * A connector that answers nothing, for subquery nodes whose values the test gives.
     */
    static QueryConnector noConnector() {
        // Every call on the proxy returns null and does nothing else.
        return (QueryConnector) java.lang.reflect.Proxy.newProxyInstance(QueryConnector.class.getClassLoader(),
                new Class<?>[] {QueryConnector.class}, (proxy, method, args) -> null);
    }
    private final SqlTable t = SqlTable.createBuilder("t").build();

    private ColumnRef col(String name, SqlTable table) {
        // The column node carries its table, and the tests use that table to check whether a
        // predicate can narrow t.
        return new GeneralColumnNode(new SqlGeneralColumn(table, name), null, table);
    }

    private static ColumnRef value(Integer v) {
        // A null argument gives SQL NULL instead of an integer, so lists can contain NULL.
        SqlValue sql = v == null ? SqlValue.getNullValueInstance() : new SqlValue(Types.INTEGER, v, null);
        return new ConstantNode(new SqlConstantColumn(new SqlValueExpression(sql)), null, null);
    }

    private static ExpressionListNode row(ExpressionNode... items) {
        ExpressionListNode row = new ExpressionListNode(null);
        for (ExpressionNode item : items) {
            // Children are added in call order, which is the order the rendered lists show.
            row.addChild(null, item);
        }
        return row;
    }

    private static SqlExpression sql(ExpressionNode node) {
        // Leaves and column references map to their own expression. Any other node becomes a list
        // of its children's expressions, so a row of rows becomes a list of lists.
        if (node.getChildren() == null || node instanceof ColumnRef) {
            return node.getExpression();
        }
        List<SqlExpression> items = new ArrayList<SqlExpression>();
        for (ExpressionNode child : node.getChildren()) {
            items.add(sql(child));
        }
        return new SqlExpressionList(items.toArray(new SqlExpression[0]));
    }

    private static PredicateNode in(ComparisonType type, ExpressionNode left, ExpressionNode right, SqlExpression rightSql) {
        // rightSql, when given, replaces the right side of the criteria. This lets a subquery
        // appear there as SQL while the node tree holds the node that evaluates it.
        PredicateNode node = new PredicateNode(new SqlCriteria(sql(left), type, rightSql != null ? rightSql : sql(right)), null, null, false);
        node.setLeft(left);
        node.setRight(right);
        return node;
    }

    /** The pushed text of each alternative, R marking a restriction, F a flagged condition. */
    private String push(PredicateNode node, boolean valid, boolean correlated) throws Exception {
        // t is the table being narrowed, and each call starts with an empty marker list.
        TableCondition condition = node.toCondition(valid, t, null, new PushableMarkerList(), ctx, correlated, null);
        // F prefixes the text once for the whole condition. Each alternative then adds R if it is
        // restricted, followed by its condition in brackets.
        StringBuilder text = new StringBuilder(condition.isFlagged() ? "F" : "");
        for (ValueCombination combination : condition.getCombinations()) {
            text.append(combination.isRestricted() ? "R" : "").append('[').append(combination.getCondition()).append(']');
        }
        return text.toString();
    }

    private SqlSubQueryExpression select() throws Exception {
        // Parses a two-column subquery. The tests use it only as SQL; its values come from the
        // overridden evaluate methods.
        return new SqlSubQueryExpression((SqlQueryStatement) SqlParser.Parse("SELECT x, y FROM u").getStatement());
    }

    @Test
    void inListIsPushedAsWrittenOrAsOneEqualityPerValue() throws Exception {
        PredicateNode list = in(ComparisonType.IN, col("a", t), row(value(1), value(2), value(null)), null);
        // With valid true the list is kept whole, NULL included.
        assertEquals("[[t].[a] IN (1, 2, NULL)]", push(list, true, false));
        // a NULL in the list equals nothing, so it gives no statement
        assertEquals("R[[t].[a] = 1]R[[t].[a] = 2]", push(list, false, false));
        PredicateNode rows = in(ComparisonType.IN, row(col("a", t), col("b", t)), row(row(value(1), value(2)), row(value(3), value(4))), null);
        // Each row becomes one AND of equalities, with columns and values paired by position.
        assertEquals("R[[t].[a] = 1 AND [t].[b] = 2]R[[t].[a] = 3 AND [t].[b] = 4]", push(rows, false, false));
        PredicateNode ragged = in(ComparisonType.IN, row(col("a", t), col("b", t)), row(row(value(1), value(2)), row(value(3))), null);
        // A row narrower than the two columns cannot be paired, so pushing fails.
        assertThrows(Exception.class, () -> push(ragged, false, false));
        // another table's column is not narrowed here
        assertFalse(in(ComparisonType.IN, col("a", SqlTable.createBuilder("u").build()), row(value(1)), null)
                .toCondition(false, t, null, new PushableMarkerList(), ctx, false, null).isPushable());
    }

    private PredicateNode inSubquery(ComparisonType type, boolean run) throws Exception {
        SqlSubQueryExpression subquery = select();
        PredicateNode node = new PredicateNode(new SqlCriteria(new SqlGeneralColumn(t, "a"), type, subquery), null, null, false);
        node.setLeft(col("a", t));
        node.setRight(new SubqueryScalarNode(subquery, null, node, false, noConnector(), ctx, null) {
            @Override
            public Value evaluate(RowBuffer row) throws Exception {
                // With run true the node supplies 1, NULL and 2 as if the subquery had run; with
                // run false it falls back to the base evaluate.
                return run ? new ValueSet(Arrays.asList(new Value(1, Types.INTEGER), new Value(null, Types.INTEGER), new Value(2, Types.INTEGER))) : super.evaluate(row);
            }
        });
        return node;
    }

    @Test
    void subqueryValuesKnownAheadNarrowTheTableInOneInList() throws Exception {
        // IN drops the NULL, which matches nothing, and narrows t with a single list.
        assertEquals("R[[t].[a] IN (1, 2)]", push(inSubquery(ComparisonType.IN, true), false, false));
        // IS NOT DISTINCT FROM keeps the NULL, whose rows need the left join
        assertEquals("FR[[t].[a] IN (1, NULL, 2)]", push(inSubquery(ComparisonType.NOT_DISTINCT_FROM, true), false, false));
        // IS DISTINCT FROM, a correlated subquery, and values not known ahead each leave one
        // unrestricted alternative with no condition.
        assertEquals("[null]", push(inSubquery(ComparisonType.DISTINCT_FROM, true), false, false));
        assertEquals("[null]", push(inSubquery(ComparisonType.IN, true), false, true));
        assertEquals("[null]", push(inSubquery(ComparisonType.IN, false), false, false));

        SqlSubQueryExpression subquery = select();
        ExpressionListNode left = row(col("a", t), col("b", t));
        // Two columns are compared against a two-column subquery. rightSql passes the subquery so
        // that the unsplit form can print it.
        PredicateNode rows = in(ComparisonType.IN, left, new SubqueryColumnsNode(subquery, null, null, false, noConnector(), ctx, null, 2) {
            @Override
            public Value evaluate(RowBuffer row) {
                Value[] first = {new Value(1, Types.INTEGER), new Value(2, Types.INTEGER)};
                Value[] withNull = {new Value(3, Types.INTEGER), new Value(null, Types.INTEGER)};
                // Each row is a Value that holds an array and is typed OTHER.
                return new ValueSet(Arrays.asList(new Value(first, Types.OTHER), new Value(withNull, Types.OTHER)));
            }
        }, subquery);
        // The row containing a NULL cannot equal any row, so only (1, 2) is pushed.
        assertEquals("R[([t].[a], [t].[b]) IN ((1, 2))]", push(rows, false, false));
        // With valid true the subquery text is kept instead of its values.
        assertTrue(push(rows, true, false).startsWith("[([t].[a], [t].[b]) IN (SELECT"));
    }
}
