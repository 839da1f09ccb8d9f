package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;

/**
 * A walker over the conditions of a statement and of every statement nested in it (WHERE, HAVING,
 * join ON). rewriteStatement runs once per statement; rewriteNode sees each condition node after
 * its children, and a FALSE result folds into its parent: x AND FALSE is FALSE, x OR FALSE is x.
 */
public abstract class ConditionRewriterBase extends SqlModifier {
    @Override
    protected final boolean processStatement(SqlStatement statement) throws Exception {
        return rewriteStatement(statement);
    }

    /**
     * Returns true when a condition of the statement changed.
     */
    protected boolean rewriteStatement(SqlStatement statement) throws Exception {
        return super.processStatement(statement);
    }

    protected abstract SqlConditionNode rewriteNode(SqlConditionNode node) throws Exception;

    @Override
    protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
        SqlConditionNode node = super.a(condition);
        if (node instanceof SqlCondition) {
            SqlCondition c = (SqlCondition) node;
            boolean leftFalse = isFalse(c.getLeft());
            boolean rightFalse = isFalse(c.getRight());
            if (leftFalse || rightFalse) {
                if (c.getLogicOp() == SqlLogicalOperator.And) {
                    return SqlCriteria.FALSE_CRITERIA;
                }
                if (leftFalse && rightFalse) {
                    return SqlCriteria.FALSE_CRITERIA;
                }
                return (SqlConditionNode) (leftFalse ? c.getRight() : c.getLeft());
            }
        }
        return node == null ? null : rewriteNode(node);
    }

    private static boolean isFalse(Object expression) {
        return expression instanceof SqlCriteria && ((SqlCriteria) expression).getOperator() == ComparisonType.FALSE;
    }
}
