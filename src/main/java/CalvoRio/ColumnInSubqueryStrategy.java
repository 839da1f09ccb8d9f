package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A column IN a one-column subquery, or IS NOT DISTINCT FROM it: c IN (SELECT x FROM u). When the
 * subquery's values are known ahead (it refers to no outer row and was run), the table is narrowed
 * to them in one IN list, c IN (v1, v2), which the table can run where it cannot run the subquery.
 */
public class ColumnInSubqueryStrategy extends InStrategy {
    public ColumnInSubqueryStrategy(PredicateNode predicate, SqlTable table, ColumnMapping columns, QueryContext ctx, boolean correlated, boolean valid) {
        super(predicate, table, columns, ctx, correlated, valid);
    }

    @Override
    protected ColumnRef[] getOperands(ExpressionNode left) {
        return singleColumn(left);
    }

    @Override
    protected List<ColumnRef[]> getRows(ExpressionNode right) throws Exception {
        List<Value> values = subqueryValues(this, right);
        if (values == null) {
            return null;
        }
        List<ColumnRef[]> rows = new ArrayList<ColumnRef[]>();
        for (Value value : values) {
            rows.add(new ColumnRef[]{valueNode(value)});
        }
        return rows;
    }

    @Override
    protected InGroupSpec getGroupSpec(ColumnRef[] operands, boolean mapped, boolean hasNull) {
        return subquerySpec(this, hasNull);
    }

    /**
     * The values a subquery gave, one per row, or null when it is run for each outer row or has
     * not been run.
     */
    static List<Value> subqueryValues(InStrategy strategy, ExpressionNode right) {
        if (strategy.isCorrelated()) {
            return null;
        }
        Value value;
        try {
            value = right.evaluate(null);
        } catch (Exception notRun) {
            // The subquery's value is not known before it runs; the predicate is then kept whole.
            return null;
        }
        return value instanceof ValueSet ? ((ValueSet) value).getValues() : null;
    }

    /**
     * The subquery's values in one IN list; IS DISTINCT FROM cannot be written as its values.
     */
    static InGroupSpec subquerySpec(InStrategy strategy, boolean hasNull) {
        if (strategy.getPredicate().getComparisonType() == ComparisonType.DISTINCT_FROM) {
            return null;
        }
        return new InGroupSpec(true, -1, hasNull);
    }
}
