package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;

/**
 * A rule that translates one column, mostly a function call a target database lacks, into a form
 * it has. The test and the rewrite stand under several names: a rule overrides one link of each
 * chain (matches, canRewrite, isNowColumn, isInsert; rewrite, rewriteColumn), and callers ask
 * matches and call rewrite.
 */
public interface ColumnRewriter {
    default boolean matches(SqlColumn column) {
        return canRewrite(column);
    }

    default boolean canRewrite(SqlColumn column) {
        return isNowColumn(column);
    }

    default boolean isNowColumn(SqlColumn column) {
        return isInsert(column);
    }

    default boolean isInsert(SqlColumn column) {
        return false;
    }

    default SqlExpression rewrite(SqlColumn column) throws Exception {
        return rewriteColumn(column);
    }

    default SqlExpression rewriteColumn(SqlColumn column) throws Exception {
        return column;
    }
}
