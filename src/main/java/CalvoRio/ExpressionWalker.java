package CalvoRio;

import cdata.sql.ISqlCloneable;
import cdata.sql.SqlExpression;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;

/**
 * Static helpers of the rewriters: the bottom-up expression walk and the questions about the
 * tables and joins of a statement.
 */
public class ExpressionWalker {
    protected ExpressionWalker() {
    }

    /**
     * Walks the expression bottom up (columns, function parameters, operations and conditions,
     * not the statements nested in it) and replaces each node the matcher matches by its rewrite.
     * A node is rebuilt only when a child changed, so the same instance comes back when nothing
     * matched. The parent is the node the expression sits in, or null.
     */
    public static SqlExpression rewrite(SqlExpression expression, SqlExpression parent, ExpressionMatcher matcher) throws Exception {
        if (expression == null) {
            return null;
        }
        return new MatchWalker(parent, matcher).walk(expression);
    }

    public static SqlExpression transform(SqlExpression expression, SqlExpression parent, ExpressionMatcher matcher) throws Exception {
        return rewrite(expression, parent, matcher);
    }

    public static SqlExpression rewriteExpression(SqlExpression expression, SqlExpression parent, ExpressionMatcher matcher) throws Exception {
        return rewrite(expression, parent, matcher);
    }

    public static SqlExpression replaceTables(SqlExpression expression, SqlExpression parent, ExpressionMatcher matcher) throws Exception {
        return rewrite(expression, parent, matcher);
    }

    /**
     * The walk: SqlModifier rebuilds a node whose children changed; each node is offered to the
     * matcher after its children.
     */
    private static final class MatchWalker extends SqlModifier {
        private final SqlExpression rootParent;
        private final ExpressionMatcher matcher;

        MatchWalker(SqlExpression rootParent, ExpressionMatcher matcher) {
            this.rootParent = rootParent;
            this.matcher = matcher;
        }

        SqlExpression walk(SqlExpression expression) throws Exception {
            return modifyExpression(expression);
        }

        @Override
        protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
            SqlExpression result = super.modifyExpression(expression);
            if (result == null) {
                return null;
            }
            ISqlCloneable node = peekCloneable();
            SqlExpression parent = node == null ? rootParent : node instanceof SqlExpression ? (SqlExpression) node : null;
            return matcher.matches(result, parent) ? matcher.rewrite(result, parent) : result;
        }

        @Override
        protected boolean processStatement(SqlStatement statement) {
            return false;
        }
    }
}
