/*
 * Adds WHERE criteria implied by inner-join equalities: when a column is compared with a literal
 * or an IN list, and an inner join equates it with a column of another table, the same comparison
 * is added for that other column. rewrite goes into both sides of unions, runs
 * SelectStatementRewriter on each select, then collects join column pairs and passes them with the
 * WHERE tree to pushDownCriteria. pushDownCriteria, addImpliedCriteria and rewriteConjuncts call
 * each other. Each OR branch and each NOT body gets its own implied criteria from only the
 * constants it holds, while an AND chain shares its constants.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IDataMetadata;
import cdata.sql.JoinType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Set criteria that mirror the join criteria.
 */
class JoinCriteriaPropagator extends SqlRewriter {

    public JoinCriteriaPropagator(SqlRewriter parent, List<Exception> exceptions) {
        super(parent, exceptions);
    }

    @Override
    public void rewrite(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        if (!(statement instanceof SqlQueryStatement)) {
            return;
        }
        
        // Each side of a union is rewritten on its own, since criteria of one side say nothing
        // about rows of the other.
        if (statement instanceof SqlSelectUnionStatement) {
            rewrite(((SqlSelectUnionStatement) statement).getLeft(), metadata, context);
            rewrite(((SqlSelectUnionStatement) statement).getRight(), metadata, context);
            return;
        }
        
        // Any query statement other than a union is cast to a select here, and
        // SelectStatementRewriter runs on it before its own criteria are extended.
        SqlSelectStatement select = (SqlSelectStatement) statement;
        new SelectStatementRewriter(this, exceptions, metadata, context).rewriteSelect(select);

        // skip selects like SELECT 1
        if (select.getTable() == null) {
            return;
        }

        // no joins to propagate
        SqlCollection j = select.getJoins();
        if ((j == null) || (j.size() == 0)) {
            return;
        }

        // With a null WHERE, pushDownCriteria returns null, so a select without criteria gains
        // none.
        select.setCriteria(addJoinCriteria(j, select.getCriteria()));

    }

    private SqlConditionNode addJoinCriteria(SqlCollection<SqlJoin> joins, SqlConditionNode where) {
        // Only equalities from INNER joins become pairs; with none, the original WHERE object is
        // returned unchanged.
        List<JoinColumnPair> pairs = collectInnerJoinPairs(joins);
        if (pairs.isEmpty()) {
            return where;
        }
        return pushDownCriteria(where, pairs);
    }

    private static SqlConditionNode pushDownCriteria(SqlConditionNode where, List<JoinColumnPair> pairs) {
        if (where == null) {

            return null;
        }

        // A constant in one OR branch holds only when that branch is true, so each branch is
        // rewritten separately and must not feed the other or the level above. The OR node is
        // rebuilt even when neither branch changed.
        if (where instanceof SqlCondition && ((SqlCondition) where).getLogicOp() == SqlLogicalOperator.Or) {
            SqlConditionNode left = pushDownCriteria((SqlConditionNode) ((SqlCondition) where).getLeft(), pairs);
            SqlConditionNode right = pushDownCriteria((SqlConditionNode) ((SqlCondition) where).getRight(), pairs);
            return new SqlCondition(left, SqlLogicalOperator.Or, right);
        }

        // Constants under NOT are propagated only inside the negated body, which is rewritten on
        // its own and wrapped again.
        if (where instanceof SqlConditionNot) {
            SqlConditionNode inner = pushDownCriteria((SqlConditionNode) ((SqlConditionNot) where).getCondition(), pairs);
            return new SqlConditionNot(inner);
        }

        // Anything else is an AND chain or a single criterion: implied criteria are appended at
        // this level first, then nested OR and NOT subtrees are rewritten.
        SqlConditionNode result = addImpliedCriteria(where, pairs);
        return rewriteConjuncts(result, pairs);
    }

    private static SqlConditionNode addImpliedCriteria(SqlConditionNode where, List<JoinColumnPair> pairs) {
        SqlConditionNode result = where;
        // fixpoint: newly added equalities can chain on other join pairs
        boolean changed = true;
        while (changed) {
            changed = false;

            List<SqlCriteria> constants = new ArrayList<SqlCriteria>();
            collectConstantCriteria(result, constants);

            for (JoinColumnPair pair : pairs) {
                for (SqlCriteria c : constants) {
                    // The cast holds because collectConstantCriteria only keeps criteria whose
                    // left side is a table-qualified column.
                    SqlGeneralColumn column = (SqlGeneralColumn) c.getLeft();
                    SqlExpression value = c.getRight();
                    SqlGeneralColumn other = pair.getOther(column);
                    // A null result means this pair does not involve the constant's column.
                    if (other == null) {
                        continue;
                    }

                    // The implied criterion keeps the original operator and reuses the same
                    // right-hand value expression, so IN, NOT IN and non-equal comparisons
                    // propagate too.
                    SqlCriteria implied = new SqlCriteria(new SqlGeneralColumn(other.getTable(), other.getColumnName()),
                            c.getOperator(), null, value, null);
                    // containsEquivalentColumn matches any criterion on the target column,
                    // whatever its operator or value and even inside OR branches. So an already
                    // constrained column gets nothing, and each addition covers a new column,
                    // which ends the loop.
                    if (!containsEquivalentColumn(result, implied)) {
                        // New criteria are ANDed onto the right of the tree built so far.
                        result = (result != null) ? new SqlCondition(result, SqlLogicalOperator.And, implied) : implied;
                        changed = true;
                    }
                }
            }
        }
        return result;
    }

    private static SqlConditionNode rewriteConjuncts(SqlConditionNode node, List<JoinColumnPair> pairs) {
        if (node instanceof SqlCondition && ((SqlCondition) node).getLogicOp() == SqlLogicalOperator.And) {
            SqlConditionNode left = rewriteConjuncts((SqlConditionNode) ((SqlCondition) node).getLeft(), pairs);
            SqlConditionNode right = rewriteConjuncts((SqlConditionNode) ((SqlCondition) node).getRight(), pairs);
            // When neither side changed, the original node is kept instead of being rebuilt.
            if (left == ((SqlCondition) node).getLeft() && right == ((SqlCondition) node).getRight()) {
                return node;
            }
            return new SqlCondition(left, SqlLogicalOperator.And, right);
        }

        // OR and NOT subtrees nested under an AND go back through pushDownCriteria, so they get
        // implied criteria from their own constants only.
        if (node instanceof SqlCondition && ((SqlCondition) node).getLogicOp() == SqlLogicalOperator.Or) {
            return pushDownCriteria(node, pairs);
        }
        if (node instanceof SqlConditionNot) {
            return pushDownCriteria(node, pairs);
        }
        return node;
    }

    private static List<JoinColumnPair> collectInnerJoinPairs(SqlCollection<SqlJoin> joins) {
        List<JoinColumnPair> pairs = new ArrayList<JoinColumnPair>();
        for (SqlJoin join : joins) {
            // Only inner joins contribute pairs; copying a filter across an outer join would
            // change which rows survive.
            if (join.getJoinType() != JoinType.INNER) {
                continue;
            }
            collectEqualityPairs(join.getCondition(), pairs);
        }
        return pairs;
    }

    private static void collectEqualityPairs(SqlConditionNode node, List<JoinColumnPair> output) {
        if (node == null) {
            return;
        }

        if (node instanceof SqlCriteria) {
            SqlCriteria c = (SqlCriteria) node;
            // Only column = column equalities qualify; a comparison with a literal, or with any
            // other operator, yields no pair.
            if (c.getOperator() != ComparisonType.EQUAL) {
                return;
            }

            if (!(c.getLeft() instanceof SqlGeneralColumn) || !(c.getRight() instanceof SqlGeneralColumn)) {
                return;
            }

            SqlGeneralColumn left = (SqlGeneralColumn) c.getLeft();
            SqlGeneralColumn right = (SqlGeneralColumn) c.getRight();
            // Both columns need a table, and the tables' valid names must differ, so a comparison
            // within one table such as t.a = t.b gives no pair.
            if (left.getTable() == null || right.getTable() == null) {
                return;
            }
            if (StringUtil2.isEqual(left.getTable().getValidName(), right.getTable().getValidName())) {
                return;
            }
            output.add(new JoinColumnPair(left, right));
            return;
        }

        // Only AND chains are walked, so equalities under OR or NOT in a join condition are
        // ignored.
        if (node instanceof SqlCondition && ((SqlCondition) node).getLogicOp() == SqlLogicalOperator.And) {
            collectEqualityPairs((SqlConditionNode) ((SqlCondition) node).getLeft(), output);
            collectEqualityPairs((SqlConditionNode) ((SqlCondition) node).getRight(), output);
        }
    }

    private static void collectConstantCriteria(SqlConditionNode node, List<SqlCriteria> output) {
        if (node == null) {
            return;
        }

        if (node instanceof SqlCriteria) {
            SqlCriteria c = (SqlCriteria) node;
            // The left side must be a table-qualified column. A literal on the right qualifies
            // with any operator, a list only with IN or NOT IN.
            if (!(c.getLeft() instanceof SqlGeneralColumn) || ((SqlGeneralColumn) c.getLeft()).getTable() == null) {
                return;
            }

            if (c.getRight() instanceof SqlValueExpression) {
                output.add(c);
                return;
            }

            if ((c.getOperator() == ComparisonType.IN || c.getOperator() == ComparisonType.NOT_IN)
                    && c.getRight() instanceof SqlExpressionList) {
                output.add(c);
            }
            return;
        }

        // As with join pairs, only AND chains are searched, so constants inside OR or NOT are not
        // seen here.
        if (node instanceof SqlCondition && ((SqlCondition) node).getLogicOp() == SqlLogicalOperator.And) {
            collectConstantCriteria((SqlConditionNode) ((SqlCondition) node).getLeft(), output);
            collectConstantCriteria((SqlConditionNode) ((SqlCondition) node).getRight(), output);
        }
    }

    protected static boolean sameColumn(SqlGeneralColumn a, SqlGeneralColumn b) {
        if (a == null || b == null) {
            return false;
        }
        // Columns match only when names are equal and both have tables with equal valid names; an
        // unqualified column never matches, not even itself.
        if (!StringUtil2.isEqual(a.getColumnName(), b.getColumnName())) {
            return false;
        }
        String aTable = (a.getTable() != null) ? a.getTable().getValidName() : null;
        String bTable = (b.getTable() != null) ? b.getTable().getValidName() : null;
        if (aTable == null || bTable == null) {
            return false;
        }
        return StringUtil2.isEqual(aTable, bTable);
    }

    private static boolean containsEquivalentColumn(SqlConditionNode node, SqlCriteria target) {
        if (node == null) {
            return false;
        }
        if (node instanceof SqlCriteria) {
            SqlCriteria c = (SqlCriteria) node;
            // Only the left side of each criterion is compared, against the left column of target.
            if (!(c.getLeft() instanceof SqlGeneralColumn)) {
                return false;
            }
            SqlGeneralColumn left = (SqlGeneralColumn) c.getLeft();
            SqlGeneralColumn right = (SqlGeneralColumn) target.getLeft();
            return sameColumn(left, right);
        }
        if (node instanceof SqlCondition) {
            SqlCondition cond = (SqlCondition) node;
            return containsEquivalentColumn((SqlConditionNode) cond.getLeft(), target)
                    || containsEquivalentColumn((SqlConditionNode) cond.getRight(), target);
        }
        // Any other node kind counts as not containing the column.
        return false;
    }
}
