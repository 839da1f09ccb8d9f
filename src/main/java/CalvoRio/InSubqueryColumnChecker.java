/*
 * Walks a condition tree as a query visitor and rejects any IN (SELECT ...) whose subquery returns
 * a different number of columns than the left side supplies. Only condition nodes are examined;
 * the table, statement, column and CTE visits do nothing. The walk descends into both operands of
 * a SqlCondition and into NOT, and checks each IN subquery it finds, including every branch of a
 * union.
 */
package CalvoRio;

import cdata.sql.ISqlQueryVisitor;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

public final class InSubqueryColumnChecker implements ISqlQueryVisitor {
    @Override
    public void visit(SqlTable table) throws CacheMissException {
    }

    @Override
    public void visit(SqlStatement sqlStatement) throws CacheMissException {
    }

    @Override
    public void visit(SqlColumn sqlStatement) throws CacheMissException {
    }

    @Override
    public void visit(SqlConditionNode sqlStatement) throws CacheMissException {
        if (sqlStatement instanceof SqlConditionInSelect) {
            SqlConditionInSelect inCond = (SqlConditionInSelect) sqlStatement;
            SqlExpression leftExpr = inCond.getLeft();
            // A single left expression expects one column, and a list expects one per item, so (a,
            // b) IN (SELECT x, y ...) expects 2.
            int expectedColumns = 1;
            if (leftExpr instanceof SqlExpressionList) {
                expectedColumns = ((SqlExpressionList) leftExpr).getExprList().length;
            }
            // Returning here means the subquery's own conditions are not walked by this visitor.
            checkSubqueryColumns(inCond.getRightQuery(), expectedColumns);
            return;
        }
        if (sqlStatement instanceof SqlCondition) {
            SqlCondition condNode = (SqlCondition) sqlStatement;
            if (condNode.getLeft() instanceof SqlConditionNode) {
                visit((SqlConditionNode) condNode.getLeft());
            }
            if (condNode.getRight() instanceof SqlConditionNode) {
                visit((SqlConditionNode) condNode.getRight());
                return;
            }
            return;
        }
        if (sqlStatement instanceof SqlConditionNot) {
            SqlExpression condNotNode = ((SqlConditionNot) sqlStatement).getCondition();
            if (condNotNode instanceof SqlConditionNode) {
                visit((SqlConditionNode) condNotNode);
            }
        }
    }

    @Override
    public void visit(SqlCommonTableExpression sqlStatement) throws CacheMissException {
    }

    /**
     * Both sides of a union are checked recursively against the same count. A leaf fails when it
     * is null, when its column count differs, or when it is an asterisk query, even if the count
     * matches.
     */
    private void checkSubqueryColumns(SqlQueryStatement subquery, int expectedColumns) throws CacheMissException {
        if (subquery instanceof SqlSelectUnionStatement) {
            SqlSelectUnionStatement unionSubquery = (SqlSelectUnionStatement) subquery;
            checkSubqueryColumns(unionSubquery.getLeft(), expectedColumns);
            checkSubqueryColumns(unionSubquery.getRight(), expectedColumns);
        } else if (subquery == null || subquery.getColumns().size() != expectedColumns || subquery.isAsteriskQuery()) {
            throw SqlErrors.queryError("An IN subquery must return the same number of columns as the left expression.");
        }
    }
}
