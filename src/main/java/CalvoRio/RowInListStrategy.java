package CalvoRio;

import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of columns IN a list of rows of constants: (a, b) IN ((1, 2), (3, 4)). Each row is a key
 * group of the columns. When the table cannot run the IN as written, each row is pushed as its
 * equalities (a = 1 AND b = 2); columns mapped from another table are left to the predicate.
 */
public class RowInListStrategy extends InStrategy {
    public RowInListStrategy(PredicateNode predicate, SqlTable table, ColumnMapping columns, QueryContext ctx, boolean correlated, boolean valid) {
        super(predicate, table, columns, ctx, correlated, valid);
    }

    @Override
    protected ColumnRef[] getOperands(ExpressionNode left) {
        return columnItems(left);
    }

    @Override
    protected List<ColumnRef[]> getRows(ExpressionNode right) {
        List<ExpressionNode> items = right.getChildren();
        if (items == null) {
            return null;
        }
        List<ColumnRef[]> rows = new ArrayList<ColumnRef[]>();
        for (ExpressionNode item : items) {
            ColumnRef[] row = item instanceof RowValue ? constantItems(item) : null;
            if (row == null) {
                return null;
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected InGroupSpec getGroupSpec(ColumnRef[] operands, boolean mapped, boolean hasNull) {
        return mapped ? null : new InGroupSpec(false, 1, hasNull);
    }
}
