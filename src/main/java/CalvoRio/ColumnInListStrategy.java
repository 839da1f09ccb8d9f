package CalvoRio;

import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A column IN a list of constants: c IN (1, 2). Each constant is a key group of the column. When
 * the table cannot run the IN as written, the column's own values are pushed as one equality per
 * value (c = 1, c = 2); a column mapped from another table is left to the predicate's mapping.
 */
public class ColumnInListStrategy extends InStrategy {
    public ColumnInListStrategy(PredicateNode predicate, SqlTable table, ColumnMapping columns, QueryContext ctx, boolean correlated, boolean valid) {
        super(predicate, table, columns, ctx, correlated, valid);
    }

    @Override
    protected ColumnRef[] getOperands(ExpressionNode left) {
        return singleColumn(left);
    }

    @Override
    protected List<ColumnRef[]> getRows(ExpressionNode right) {
        ColumnRef[] items = constantItems(right);
        if (items == null) {
            return null;
        }
        List<ColumnRef[]> rows = new ArrayList<ColumnRef[]>();
        for (ColumnRef item : items) {
            rows.add(new ColumnRef[]{item});
        }
        return rows;
    }

    @Override
    protected InGroupSpec getGroupSpec(ColumnRef[] operands, boolean mapped, boolean hasNull) {
        return mapped ? null : new InGroupSpec(false, 1, hasNull);
    }
}
