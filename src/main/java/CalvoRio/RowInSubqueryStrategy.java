package CalvoRio;

import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of columns IN a subquery of as many columns: (a, b) IN (SELECT x, y FROM u). When the
 * subquery's rows are known ahead, each a value holding the row's values (Value[]), the table is
 * narrowed to them in one row IN list, (a, b) IN ((1, 2), (3, 4)).
 */
public class RowInSubqueryStrategy extends InStrategy {
    public RowInSubqueryStrategy(PredicateNode predicate, SqlTable table, ColumnMapping columns, QueryContext ctx, boolean correlated, boolean valid) {
        super(predicate, table, columns, ctx, correlated, valid);
    }

    @Override
    protected ColumnRef[] getOperands(ExpressionNode left) {
        return columnItems(left);
    }

    @Override
    protected List<ColumnRef[]> getRows(ExpressionNode right) throws Exception {
        List<Value> values = ColumnInSubqueryStrategy.subqueryValues(this, right);
        if (values == null) {
            return null;
        }
        List<ColumnRef[]> rows = new ArrayList<ColumnRef[]>();
        for (Value value : values) {
            // A row comes as an array of values, or as the set of its column values
            Value[] items = value instanceof ValueSet ? ((ValueSet) value).getValues().toArray(new Value[0])
                    : value != null && value.getValue() instanceof Value[] ? (Value[]) value.getValue() : null;
            if (items == null) {
                return null;
            }
            ColumnRef[] row = new ColumnRef[items.length];
            for (int i = 0; i < items.length; i++) {
                row[i] = valueNode(items[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected InGroupSpec getGroupSpec(ColumnRef[] operands, boolean mapped, boolean hasNull) {
        return ColumnInSubqueryStrategy.subquerySpec(this, hasNull);
    }
}
