package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The key plans of the tables of a decomposed query, one per table in the order the tables were
 * added (the join order), and the ways two key plans combine: both holding (AND, intersect) or
 * either holding (OR, union). Two conditions on one key column are merged into the fewest that
 * hold together when both may carry values at the given level; a pair that can never hold
 * together leaves no plan.
 */
public class JoinStateSet extends LinkedHashMap<SqlTable, PlanNode> {
    private static final long serialVersionUID = 1L;

    /**
     * Both plans together: for a column of both, every alternative of the one with every
     * alternative of the other. Null when either plan is missing or when no alternative of a
     * column can hold.
     */
    public static PlanNode intersect(PlanNode left, PlanNode right, PropagationLevel level, QueryContext ctx) throws Exception {
        if (left == null || right == null) {
            return null;
        }
        return conjoin(left, right, level, ctx, null);
    }

    /**
     * Both plans together, as intersect, the merged values typed as the resolver reads the key
     * columns. A missing plan leaves the other one: a condition the plan cannot hold does not widen
     * what the other fixes.
     */
    public static PlanNode and(PlanNode left, PlanNode right, PropagationLevel level, ColumnInfoResolver resolver) throws Exception {
        if (left == null || right == null) {
            return left == null ? right : left;
        }
        return conjoin(left, right, level, null, resolver);
    }

    /**
     * Either plan, as union.
     */
    public static PlanNode or(PlanNode left, PlanNode right, PropagationLevel level, ColumnInfoResolver resolver) {
        return union(left, right, level, null);
    }

    /**
     * Adds the key plan one join condition gives the table to the plan it has (both hold).
     */
    public void add(SqlTable table, PlanNode plan, ColumnInfoResolver resolver) throws Exception {
        if (plan == null) {
            return;
        }
        PlanNode combined = and(get(table), plan, PropagationLevel.Optimized, resolver);
        if (combined == null) {
            remove(table);
        } else {
            put(table, combined);
        }
    }

    /**
     * The table's key plan as it can be used when the table is read after the first count tables
     * of the set (in the order they were added): only conditions at least at the level whose
     * operand is a value or a column of one of those tables. Null when no key keeps a condition.
     */
    public PlanNode build(SqlTable table, int count, PropagationLevel level, ColumnInfoResolver resolver) {
        PlanNode plan = get(table);
        if (plan == null) {
            return null;
        }
        List<SqlTable> before = new ArrayList<SqlTable>();
        for (SqlTable other : keySet()) {
            if (before.size() >= count) {
                break;
            }
            before.add(other);
        }
        PlanNode result = null;
        for (Map.Entry<ColumnAccessor, ConditionEvaluator> entry : plan.entrySet()) {
            ConditionEvaluator kept = new ConditionEvaluator(entry.getValue().getColumn(), null);
            for (ConditionItemList items : entry.getValue()) {
                ConditionItemList usable = new ConditionItemList();
                for (ComparisonCondition condition : items) {
                    if (condition.isAtLeast(level) && isKnown(condition.getNode().getRef(), before)) {
                        usable.add(condition);
                    }
                }
                // An alternative that loses its conditions fixes nothing, and so neither does the key.
                if (usable.isEmpty()) {
                    kept = null;
                    break;
                }
                kept.add(usable);
            }
            if (kept == null || !kept.iterator().hasNext()) {
                continue;
            }
            if (result == null) {
                result = new PlanNode(entry.getKey(), kept, null);
            } else {
                result.put(entry.getKey(), kept);
            }
        }
        return result;
    }

    private static boolean isKnown(ColumnRef operand, List<SqlTable> tables) {
        if (operand.hasValue()) {
            return true;
        }
        for (SqlTable table : tables) {
            if (operand.getTable() != null && SqlColumnUtils.equalsIgnoreCaseNullSafe(operand.getTable().getAlias(), table.getAlias())) {
                return true;
            }
        }
        return false;
    }

    private static PlanNode conjoin(PlanNode left, PlanNode right, PropagationLevel level, QueryContext ctx, ColumnInfoResolver resolver) throws Exception {
        PlanNode result = copy(left, ctx);
        for (Map.Entry<ColumnAccessor, ConditionEvaluator> entry : right.entrySet()) {
            ConditionEvaluator existing = result.get(entry.getKey());
            if (existing == null) {
                result.put(entry.getKey(), entry.getValue());
                continue;
            }
            ConditionEvaluator merged = new ConditionEvaluator(existing.getColumn(), null);
            int type = typeOf(entry.getKey().getRef(), resolver);
            for (ConditionItemList first : existing) {
                for (ConditionItemList second : entry.getValue()) {
                    ConditionItemList items = mergeItems(first, second, type, level, ctx);
                    if (items != null) {
                        merged.add(items);
                    }
                }
            }
            if (!merged.iterator().hasNext()) {
                return null;
            }
            result.put(existing.getColumn(), merged);
        }
        return result;
    }

    /**
     * Either plan: for a column of both, the alternatives of the one and of the other. A column
     * that only one plan fixes is not fixed by their union, so the union is null when the plans
     * share no column or either is missing.
     */
    public static PlanNode union(PlanNode left, PlanNode right, PropagationLevel level, QueryContext ctx) {
        if (left == null || right == null) {
            return null;
        }
        PlanNode result = null;
        for (Map.Entry<ColumnAccessor, ConditionEvaluator> entry : left.entrySet()) {
            ConditionEvaluator other = right.get(entry.getKey());
            if (other == null) {
                continue;
            }
            ConditionEvaluator merged = new ConditionEvaluator(entry.getValue().getColumn(), null);
            for (ConditionItemList items : entry.getValue()) {
                merged.add(items);
            }
            for (ConditionItemList items : other) {
                merged.add(items);
            }
            if (result == null) {
                result = new PlanNode(entry.getKey(), merged, ctx);
            } else {
                result.put(entry.getKey(), merged);
            }
        }
        return result;
    }

    /**
     * The SQL type the key column's values are compared as: the resolver's metadata of the column
     * when it has it, otherwise the type the column was bound with.
     */
    private static int typeOf(ColumnRef key, ColumnInfoResolver resolver) throws Exception {
        if (resolver != null && key.getExpression() instanceof SqlColumn) {
            ColumnInfo info = resolver.getColumnInfo(key.getTable(), (SqlColumn) key.getExpression());
            if (info != null) {
                return info.getDataType();
            }
        }
        return key.getDataType();
    }

    private static PlanNode copy(PlanNode plan, QueryContext ctx) {
        PlanNode result = null;
        for (Map.Entry<ColumnAccessor, ConditionEvaluator> entry : plan.entrySet()) {
            if (result == null) {
                result = new PlanNode(entry.getKey(), entry.getValue(), ctx);
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The conditions of two lists on one column that hold together, each condition of the second
     * merged into the first it combines with; null when a pair can never hold. Only conditions
     * with known values at least at the given level are merged, the others are kept as they are.
     */
    private static ConditionItemList mergeItems(ConditionItemList first, ConditionItemList second, int type, PropagationLevel level, QueryContext ctx) throws Exception {
        List<ComparisonCondition> result = new ArrayList<ComparisonCondition>(first);
        for (ComparisonCondition condition : second) {
            boolean placed = false;
            for (int i = 0; i < result.size() && !placed; i++) {
                ComparisonCondition kept = result.get(i);
                if (!isMergeable(kept, level) || !isMergeable(condition, level)) {
                    continue;
                }
                ComparisonCondition[] merged = kept.mergeWith(condition, type, ctx);
                if (merged.length == 0) {
                    return null;
                }
                if (merged.length == 1) {
                    result.set(i, merged[0]);
                    placed = true;
                }
            }
            if (!placed) {
                result.add(condition);
            }
        }
        ConditionItemList items = new ConditionItemList();
        items.addAll(result);
        return items;
    }

    private static boolean isMergeable(ComparisonCondition condition, PropagationLevel level) {
        return condition.isAtLeast(level) && condition.getNode().getRef().hasValue();
    }
}
