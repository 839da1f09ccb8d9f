/*
 * Tests that a pivot aggregation column keeps separate aggregates for each key value within one
 * pivot row. The column wraps a formula marked PIVOT_AGGREGATION_MARKER with a numeric argument
 * and is attached to a NullValueColumn. Each input passes a key and a value, the key choosing
 * which aggregate in the row's AggregateMap takes the value.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cdata.sql.SqlCollection;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

class PivotAggregationColumnTest {
    private static ValueListNode input(Object key, Object value) {
        // The key is typed VARCHAR and the value INTEGER, matching the key and value order the
        // pivot state reads.
        return new ValueListNode(Arrays.asList(new Value(key, Types.VARCHAR), new Value(value, Types.INTEGER)));
    }

    @Test
    void eachKeyOfAPivotRowAggregatesItsOwnValues() throws Exception {
        SqlCollection<SqlExpression> args = new SqlCollection<SqlExpression>();
        SqlValueExpression arg = new SqlValueExpression(SqlValueType.NUMBER, "1");
        args.add(arg);
        PivotAggregationColumn column = new PivotAggregationColumn(
            new SqlFormulaColumn(PivotAggregationColumn.PIVOT_AGGREGATION_MARKER, "q", args), null);
        column.attach(null, new NullValueColumn(arg, column, null));
        PivotColumnState state = column.createState(new QueryContext(null));

        RowBuffer row = new RowBuffer();
        PivotRow pivot = (PivotRow) state.add(row, 0, input("Q1", 10));
        // Adding to the same row buffer and index returns the same PivotRow, so all four inputs
        // land in one row.
        assertSame(pivot, state.add(row, 0, input("Q1", 5)));
        state.add(row, 0, input("Q2", 7));
        // The null value for Q2 adds nothing, so Q2 stays at 7.
        state.add(row, 0, input("Q2", null));

        AggregateMap aggregates = (AggregateMap) pivot.getState();
        // Q1 sums 10 and 5 to 15. compareTo is used because BigDecimal equals would also compare
        // scale.
        assertEquals(0, new BigDecimal(15).compareTo((BigDecimal) aggregates.getAggregate(new AggregateKey("Q1")).getResult()));
        assertEquals(0, new BigDecimal(7).compareTo((BigDecimal) aggregates.getAggregate(new AggregateKey("Q2")).getResult()));
        // Q3 was never added, so no aggregate exists for it rather than one holding zero.
        assertNull(aggregates.getAggregate(new AggregateKey("Q3")));
    }
}
