/*
 * Pushes NOT operators in a condition tree down toward the leaves, with modifyCondition as the
 * entry point. rewriteNode walks AND/OR nodes, rebuilding each with rewritten children, and hands
 * the operand of each NOT node to negate. negate splits AND/OR by De Morgan's law, cancels double
 * NOTs, and swaps comparison operators for their complements, so NOT (a > 1 AND b = 2) becomes a
 * <= 1 OR b <> 2. Nodes without a complement keep an explicit NOT.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlModifier;

public class NegationPushdownModifier extends SqlModifier {

    @Override
    protected SqlConditionNode modifyCondition(SqlConditionNode node) throws Exception {
        return rewriteNode(node);

    }

    private static SqlConditionNode rewriteNode(SqlConditionNode parent) throws Exception {

        SqlExpression left;
        SqlExpression right;

        // An AND/OR node is always rebuilt as a new SqlCondition, even when neither child changed.
        if (parent instanceof SqlCondition) {

            SqlCondition cond = (SqlCondition) parent;

            left = cond.getLeft();
            right = cond.getRight();

            if (left instanceof SqlConditionNode) {
                // Trace condition
                left = rewriteNode((SqlConditionNode) left);
            }

            if (right instanceof SqlConditionNode) {
                // Trace condition
                right = rewriteNode((SqlConditionNode) right);
            }

            // reconstruct condition
            parent = new SqlCondition(left, cond.getLogicOp(), right);

        } else if (parent instanceof SqlConditionNot) {

            SqlConditionNot not = (SqlConditionNot) parent;
            SqlExpression expr = not.getCondition();

            // A NOT whose operand is not a condition node is returned unchanged.
            if (expr instanceof SqlConditionNode) {
                parent = negate((SqlConditionNode) expr);
            }
        }

        return parent;

    }

    private static SqlConditionNode negate(SqlConditionNode parent) throws Exception {

        if (parent instanceof SqlConditionInSelect) {

            // keep the NOT
            parent = new SqlConditionNot(parent);

        } else if (parent instanceof SqlConditionExists) {

            // keep the NOT
            parent = new SqlConditionNot(parent);

        } else if (parent instanceof SqlCondition) {

            // Apply De Morgan's law

            SqlCondition cond = (SqlCondition) parent;

            SqlExpression left = cond.getLeft();
            SqlExpression right = cond.getRight();
            SqlLogicalOperator op;

            // Any operator other than And becomes And. The pair of new NOT nodes goes back through
            // rewriteNode, which negates each side in turn, so nesting of any depth is pushed
            // down.
            if (cond.getLogicOp() == SqlLogicalOperator.And) {
                op = SqlLogicalOperator.Or;
            } else {
                op = SqlLogicalOperator.And;
            }

            SqlCondition newParent = new SqlCondition(new SqlConditionNot(left), op, new SqlConditionNot(right));

            parent = rewriteNode(newParent);
        } else if (parent instanceof SqlConditionNot) {

            // NOT NOT x reduces to x, after x itself is rewritten.
            SqlConditionNot not = (SqlConditionNot) parent;

            parent = rewriteNode((SqlConditionNode) not.getCondition());
        } else if (parent instanceof SqlCriteria) {

            SqlCriteria criteria = (SqlCriteria) parent;

            // Each comparison maps to its complement, so negating twice gives back the original
            // operator. For example, NOT (a < 5) becomes a >= 5, and NOT (a IN b) becomes a NOT IN
            // b.
            switch (criteria.getOperator()) {
            case EQUAL:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.NOT_EQUAL, criteria.getRight());
                break;
            case BIGGER_EQUAL:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.SMALLER, criteria.getRight());
                break;
            case BIGGER:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.SMALLER_EQUAL, criteria.getRight());
                break;
            case SMALLER_EQUAL:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.BIGGER, criteria.getRight());
                break;
            case SMALLER:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.BIGGER_EQUAL, criteria.getRight());
                break;
            case NOT_EQUAL:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.EQUAL, criteria.getRight());
                break;
            case IS_NOT:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.IS, criteria.getRight());
                break;
            case NOT_IN:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.IN, criteria.getRight());
                break;
            case IN:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.NOT_IN, criteria.getRight());
                break;
            case IS:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.IS_NOT, criteria.getRight());
                break;
            case DISTINCT_FROM:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.NOT_DISTINCT_FROM, criteria.getRight());
                break;
            case NOT_DISTINCT_FROM:
                parent = new SqlCriteria(criteria.getLeft(), ComparisonType.DISTINCT_FROM, criteria.getRight());
                break;
            case FALSE:
            case LIKE:
                // Add NOT (x LIKE y)
                parent = new SqlConditionNot(criteria);
                break;
            case CUSTOM:
                // Keep the NOT around the custom operator
                parent = new SqlConditionNot(criteria);
                break;
            // Operators without a listed complement keep an explicit NOT around the unchanged
            // criteria.
            default:
                parent = new SqlConditionNot(criteria);
                break;
            }
        }

        return parent;
    }
}
