package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * How an IN predicate (or IS NOT DISTINCT FROM a subquery) is pushed to one table when its values
 * are known ahead: the columns it tests on the table become the keys of the table's key plan, one
 * key group per row of values. A predicate the table can run as written keeps its own text and only
 * gives the keys; one it cannot run is written, when the strategy allows, as the value groups
 * themselves, which narrow the table to the rows the engine keeps. When nothing is resolved the
 * predicate's defaults stand: the validity passed in and its null match.
 */
public abstract class InStrategy {
    private final PredicateNode predicate;
    private final SqlTable table;
    private final ColumnMapping columns;
    private final QueryContext context;
    private final boolean correlated;
    private final boolean valid;
    private ColumnRef[] keys;
    private List<ColumnRef[]> keyGroups;

    /**
     * @param valid true when the predicate can be pushed to the table as written
     */
    protected InStrategy(PredicateNode predicate, SqlTable table, ColumnMapping columns, QueryContext ctx, boolean correlated, boolean valid) {
        this.predicate = predicate;
        this.table = table;
        this.columns = columns;
        this.context = ctx;
        this.correlated = correlated;
        this.valid = valid;
    }

    /**
     * The columns the left operand tests, in order, or null when it is not made of columns.
     */
    protected abstract ColumnRef[] getOperands(ExpressionNode left);

    /**
     * The left side as the one column of a single-column IN, or null when it is not a column.
     */
    protected static ColumnRef[] singleColumn(ExpressionNode left) {
        if (!(left instanceof ColumnRef) || left.isConstant()) {
            return null;
        }
        return new ColumnRef[]{(ColumnRef) left};
    }

    /**
     * The rows of values of the right operand, each a constant node per column, or null when they
     * are not known ahead.
     */
    protected abstract List<ColumnRef[]> getRows(ExpressionNode right) throws Exception;

    /**
     * How the value groups are written when the predicate cannot be pushed as written, or null
     * when they cannot stand for it.
     */
    protected abstract InGroupSpec getGroupSpec(ColumnRef[] operands, boolean mapped, boolean hasNull);

    /**
     * The condition the value groups give the table when the predicate cannot be pushed as
     * written, or null, leaving the keys (when the values are known) for the table's key plan.
     */
    public TableCondition resolve(ExpressionNode left, ExpressionNode right) throws Exception {
        ColumnRef[] operands = getOperands(left);
        if (operands == null) {
            return null;
        }
        ColumnRef[] tableColumns = new ColumnRef[operands.length];
        SqlExpression[] columnSql = new SqlExpression[operands.length];
        boolean mapped = false;
        for (int i = 0; i < operands.length; i++) {
            ColumnRef operand = operands[i];
            if (operand.getTable() != null && SqlColumnUtils.equalsIgnoreCaseNullSafe(operand.getTable().getAlias(), table.getAlias())) {
                tableColumns[i] = operand;
                columnSql[i] = operand.getExpression();
            } else if (columns != null && columns.containsKey(operand)) {
                ColumnRef target = columns.get(operand);
                tableColumns[i] = target;
                columnSql[i] = new SqlGeneralColumn(target.getTable(), target.getName());
                mapped = true;
            } else {
                return null;
            }
        }
        List<ColumnRef[]> rows = getRows(right);
        if (rows == null) {
            return null;
        }
        // A NULL equals nothing, so a row holding one can only match under IS NOT DISTINCT FROM.
        boolean nullSafe = predicate.getComparisonType() == ComparisonType.NOT_DISTINCT_FROM;
        boolean hasNull = false;
        List<ColumnRef[]> groups = new ArrayList<ColumnRef[]>();
        List<SqlExpression[]> valueGroups = new ArrayList<SqlExpression[]>();
        for (ColumnRef[] row : rows) {
            if (hasNullValue(row)) {
                if (!nullSafe) {
                    continue;
                }
                hasNull = true;
            }
            SqlExpression[] values = new SqlExpression[row.length];
            for (int i = 0; i < row.length; i++) {
                values[i] = row[i].getExpression();
            }
            groups.add(row);
            valueGroups.add(values);
        }
        keys = tableColumns;
        keyGroups = groups;
        if (valid) {
            return null;
        }
        InGroupSpec spec = getGroupSpec(operands, mapped, hasNull);
        if (spec == null) {
            return null;
        }
        return predicate.toGroupedCondition(table, spec, columnSql, keys, valueGroups, keyGroups, true, null, context);
    }

    private static boolean hasNullValue(ColumnRef[] row) {
        for (ColumnRef value : row) {
            if (value.isNull()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the predicate, when not replaced by its value groups, is pushed as written: the
     * validity it came with.
     */
    public boolean isPartial() {
        return valid;
    }

    /**
     * Whether the predicate matches a row whatever its values: undecided (null) when it is pushed,
     * TRUE when the table is not narrowed by it.
     */
    public Boolean getNullMatch() {
        return valid ? null : Boolean.TRUE;
    }

    /**
     * The table's columns the predicate tests, or null when its values are not known ahead.
     */
    public ColumnRef[] getKeys() {
        return keys;
    }

    /**
     * The value rows for the keys, one constant node per key.
     */
    public List<ColumnRef[]> getKeyGroups() {
        return keyGroups;
    }

    protected PredicateNode getPredicate() {
        return predicate;
    }

    /**
     * True when the right operand is evaluated for each row of the outer query, so its values are
     * not known ahead.
     */
    protected boolean isCorrelated() {
        return correlated;
    }

    /**
     * The constant items of a row value, or null when one is not a constant known ahead (a
     * parameter's value is known only when the query runs).
     */
    protected static ColumnRef[] constantItems(ExpressionNode row) {
        List<ExpressionNode> items = row.getChildren();
        if (items == null) {
            return null;
        }
        ColumnRef[] result = new ColumnRef[items.size()];
        for (int i = 0; i < result.length; i++) {
            ExpressionNode item = items.get(i);
            if (!(item instanceof ColumnRef) || !item.isConstant() || item instanceof ParameterRef) {
                return null;
            }
            result[i] = (ColumnRef) item;
        }
        return result;
    }

    /**
     * The column items of a row value, or null when one is not a column.
     */
    protected static ColumnRef[] columnItems(ExpressionNode row) {
        List<ExpressionNode> items = row.getChildren();
        if (items == null || items.isEmpty()) {
            return null;
        }
        ColumnRef[] result = new ColumnRef[items.size()];
        for (int i = 0; i < result.length; i++) {
            ExpressionNode item = items.get(i);
            if (!(item instanceof ColumnRef) || item.isConstant()) {
                return null;
            }
            result[i] = (ColumnRef) item;
        }
        return result;
    }

    /**
     * A constant node for one value a subquery gave.
     */
    protected ColumnRef valueNode(Value value) {
        SqlValue sql = value == null || value.isNull() ? SqlValue.getNullValueInstance() : new SqlValue(value.getType(), value.getValue(), null);
        return new NullValueColumn(new SqlValueExpression(sql), predicate, null);
    }
}
