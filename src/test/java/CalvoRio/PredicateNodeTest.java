package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        SqlValue sql = v == null ? SqlValue.getNullValueInstance() : new SqlValue(type, v, null);
        return new ConstantNode(new SqlConstantColumn(new SqlValueExpression(sql)), null, null);
    }

    /** The outcome of "a op right" for each value of a, read from the row (null for UNKNOWN). */
    private String outcomes(ComparisonType type, ExpressionNode right, SqlExpression rightSql, Object... values) throws Exception {
        GeneralColumnNode a = new GeneralColumnNode(new SqlGeneralColumn(t, "a"), null, t);
        a.setIndex(0);
        a.setDataType(values[0] instanceof String ? Types.VARCHAR : Types.INTEGER);
        PredicateNode node = new PredicateNode(new SqlCriteria(a.getExpression(), type, rightSql), null, null, false);
        node.setLeft(a);
        node.setRight(right);
        node.bind(ctx);
        StringBuilder text = new StringBuilder();
        for (Object v : values) {
            RowBuffer row = new RowBuffer();
            row.add(v);
            text.append(node.evaluate(row)).append(' ');
        }
        return text.toString().trim();
    }

    private String outcomes(ComparisonType type, ConstantNode right, Object... values) throws Exception {
        return outcomes(type, right, right.getExpression(), values);
    }

    @Test
    void comparesWithThreeValuedLogic() throws Exception {
        assertEquals("true false null", outcomes(ComparisonType.EQUAL, value(Types.INTEGER, 1), 1, 2, null));
        assertEquals("false true false", outcomes(ComparisonType.BIGGER, value(Types.INTEGER, 1), 1, 2, 0));
        assertEquals("false true", outcomes(ComparisonType.IS, value(Types.INTEGER, null), 1, null));
        assertEquals("true false", outcomes(ComparisonType.IS_NOT, value(Types.INTEGER, null), 1, null));
    }

    @Test
    void likeMatchesAnEscapedAnchoredPattern() throws Exception {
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
        assertEquals("true null", outcomes(ComparisonType.IN, list, sql, 1, 2));
        // as in SQL, 2 NOT IN (1, NULL) is UNKNOWN
        assertEquals("false null", outcomes(ComparisonType.NOT_IN, list, sql, 1, 2));
    }
}
