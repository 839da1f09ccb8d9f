package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlTable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The columns that inner-join equalities make equal: from t.a = u.b and u.b = v.c, the columns
 * t.a, u.b and v.c are one group, so a filter on t.a can be moved onto u as a filter on u.b. The
 * groups come from the join key plans, from the equalities that propagate values.
 */
public class JoinColumnMapper {
    private final List<List<ColumnRef>> groups = new ArrayList<List<ColumnRef>>();
    private final KeyComparator names = new KeyComparator();

    public JoinColumnMapper(Collection<PlanNode> plans) {
        for (PlanNode plan : plans) {
            if (plan == null) {
                continue;
            }
            for (ColumnAccessor key : plan.keySet()) {
                ConditionEvaluator evaluator = plan.get(key);
                // Alternatives (an OR) make no column equal to another.
                Iterator<ConditionItemList> alternatives = evaluator.iterator();
                ConditionItemList items = alternatives.hasNext() ? alternatives.next() : null;
                if (items == null || alternatives.hasNext()) {
                    continue;
                }
                for (ComparisonCondition condition : items) {
                    ColumnRef other = condition.getNode().getRef();
                    if (condition.getComparisonType() == ComparisonType.EQUAL && condition.isAtLeast(PropagationLevel.ValuePropagation) && !other.hasValue()) {
                        link(key.getRef(), other);
                    }
                }
            }
        }
    }

    private boolean same(ColumnRef left, ColumnRef right) {
        return names.compare(left.getQualifier(), right.getQualifier()) == 0 && names.compare(left.getName(), right.getName()) == 0;
    }

    private List<ColumnRef> groupOf(ColumnRef column) {
        for (List<ColumnRef> group : groups) {
            for (ColumnRef member : group) {
                if (same(member, column)) {
                    return group;
                }
            }
        }
        return null;
    }

    private void link(ColumnRef left, ColumnRef right) {
        List<ColumnRef> leftGroup = groupOf(left);
        List<ColumnRef> rightGroup = groupOf(right);
        if (leftGroup == null && rightGroup == null) {
            List<ColumnRef> group = new ArrayList<ColumnRef>();
            group.add(left);
            group.add(right);
            groups.add(group);
        } else if (leftGroup == null) {
            rightGroup.add(left);
        } else if (rightGroup == null) {
            leftGroup.add(right);
        } else if (leftGroup != rightGroup) {
            leftGroup.addAll(rightGroup);
            groups.remove(rightGroup);
        }
    }

    /**
     * The column of the table that joins make equal to the given column, or null.
     */
    public ColumnRef findMappedColumn(ColumnRef column, SqlTable table) {
        List<ColumnRef> group = groupOf(column);
        if (group == null) {
            return null;
        }
        for (ColumnRef member : group) {
            if (!same(member, column) && names.compare(member.getQualifier(), table.getAlias()) == 0) {
                return member;
            }
        }
        return null;
    }

    /**
     * The table's columns that are equal to a column of another table, or null when it has none.
     */
    public List<ColumnRef> getJoinColumnsOf(SqlTable table) {
        List<ColumnRef> columns = new ArrayList<ColumnRef>();
        for (List<ColumnRef> group : groups) {
            for (ColumnRef member : group) {
                if (names.compare(member.getQualifier(), table.getAlias()) == 0) {
                    columns.add(member);
                }
            }
        }
        return columns.isEmpty() ? null : columns;
    }

    /**
     * The join columns of all the tables, in table order.
     */
    public List<ColumnRef> getJoinColumns(List<SqlTable> tables) {
        List<ColumnRef> columns = new ArrayList<ColumnRef>();
        for (SqlTable table : tables) {
            List<ColumnRef> of = getJoinColumnsOf(table);
            if (of != null) {
                columns.addAll(of);
            }
        }
        return columns;
    }
}
