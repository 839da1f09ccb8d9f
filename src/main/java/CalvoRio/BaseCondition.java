package CalvoRio;

import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlJoin;

/**
 * The base of the condition nodes (AND/OR, NOT and the comparisons). The clause a condition
 * belongs to is decided at the root of its tree: the ON condition of a join, HAVING when it was
 * bound over grouped rows, otherwise WHERE. A condition inside a select-list expression takes the
 * clause of that expression.
 */
public abstract class BaseCondition extends ExpressionNode {
    private final String name;
    private final SqlConditionNode criteria;
    private ExpressionNode left;
    private ExpressionNode right;
    private Outcome outcome;

    /**
     * @param name the operator, such as AND or =
     * @param owner the parent node, or null at the root of a clause
     * @param criteria the condition as parsed
     */
    protected BaseCondition(String name, FilterNode owner, SqlConditionNode criteria) {
        super(owner, true);
        this.name = name;
        this.criteria = criteria;
    }

    @Override
    public String getName() {
        return name;
    }

    public SqlConditionNode getCriteria() {
        return criteria;
    }

    public SqlConditionNode getCondition() {
        return criteria;
    }

    @Override
    public SqlExpression getExpression() {
        return criteria;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * Sets the left operand, which becomes the first child.
     */
    public void setLeft(ExpressionNode node) {
        if (left != null) {
            detach(left);
        }
        left = node;
        attach(right, node);
    }

    /**
     * Sets the right operand, which becomes the child after the left one.
     */
    public void setRight(ExpressionNode node) {
        if (right != null) {
            detach(right);
        }
        right = node;
        attach(null, node);
    }

    @Override
    public void replaceChild(ExpressionNode child, ExpressionNode replacement) {
        super.replaceChild(child, replacement);
        if (child == left) {
            left = replacement;
        }
        if (child == right) {
            right = replacement;
        }
    }

    @Override
    public boolean isConditional() {
        return true;
    }

    /**
     * The alias of the table whose join holds the condition, or null.
     */
    public String getAlias() {
        SqlJoin join = getJoin();
        return join == null || join.getTable() == null ? null : join.getTable().getAlias();
    }

    /**
     * Fixes the outcome: evaluate gives it without looking at the operands.
     */
    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    /**
     * The preset outcome, or the operands' values combined by evaluateOperands.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        if (outcome != null) {
            return outcome;
        }
        Value l = left == null ? null : left.evaluate(row);
        Value r = right == null ? null : right.evaluate(row);
        return evaluateOperands(l, r);
    }

    protected Value evaluateOperands(Value value1, Value value2) {
        return compareValues(value1, value2);
    }

    protected abstract Value compareValues(Value value1, Value value2);

    /**
     * A value read as an outcome: a test result as it is, NULL as UNKNOWN, any other value by its
     * truth.
     */
    protected static Outcome outcomeOf(Value value) {
        if (value == null || value.isNull()) {
            return Outcome.UNKNOWN;
        }
        return value instanceof CompareResult ? ((CompareResult) value).toOutcome() : new CompareResult(value.getValue(), null).toOutcome();
    }

    /**
     * True for a condition bound over grouped rows (HAVING), or inside one.
     */
    public boolean isOuter() {
        return getParent() instanceof BaseCondition && ((BaseCondition) getParent()).isOuter();
    }

    /**
     * True for a condition that belongs to a join's ON clause.
     */
    public boolean hasJoinCondition() {
        return getJoin() != null;
    }

    @Override
    public boolean isJoinCondition() {
        return getParent() == null ? hasJoinCondition() : getParent().isJoinCondition();
    }

    @Override
    public boolean isHavingClause() {
        return getParent() == null ? isOuter() : getParent().isHavingClause();
    }

    @Override
    public boolean isWhereFilter() {
        return getParent() == null ? !hasJoinCondition() && !isOuter() : getParent().isWhereFilter();
    }

    @Override
    public boolean isInFilter() {
        return getParent() == null || getParent().isInFilter();
    }

    @Override
    public boolean isSelectClause() {
        return getParent() != null && getParent().isSelectClause();
    }
}
