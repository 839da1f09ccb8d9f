package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

import java.util.Arrays;
import java.util.List;

/**
 * A set of column rules offered to an expression walk: a column takes the rewrite of the first
 * rule that matches it. The default set flattens nested CONCAT calls; a target database's set is
 * built from the rules it needs.
 */
public class ColumnRewriteRules implements ExpressionMatcher, ColumnRewriter {
    private final List<ColumnRewriter> rules;

    public ColumnRewriteRules() {
        this(new ConcatFlattener());
    }

    public ColumnRewriteRules(ColumnRewriter... rules) {
        this.rules = Arrays.asList(rules);
    }

    @Override
    public boolean matches(SqlColumn column) {
        return find(column) != null;
    }

    @Override
    public SqlExpression rewrite(SqlColumn column) throws Exception {
        ColumnRewriter rule = find(column);
        return rule == null ? column : rule.rewrite(column);
    }

    @Override
    public boolean matches(SqlExpression expression, SqlExpression parent) {
        return expression instanceof SqlColumn && matches((SqlColumn) expression);
    }

    /**
     * The walk's matcher cannot throw, so a rule's failure comes back unchecked.
     */
    @Override
    public SqlExpression rewrite(SqlExpression expression, SqlExpression parent) {
        try {
            return rewrite((SqlColumn) expression);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ColumnRewriter find(SqlColumn column) {
        for (ColumnRewriter rule : rules) {
            if (rule.matches(column)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * CONCAT(CONCAT(a, b), c) becomes CONCAT(a, b, c): the parameters of a CONCAT parameter take
     * its place. The walk goes bottom up, so inner calls are flat already.
     */
    static final class ConcatFlattener implements ColumnRewriter {
        private static final String CONCAT = "CONCAT";

        @Override
        public boolean matches(SqlColumn column) {
            if (!isConcat(column)) {
                return false;
            }
            for (SqlExpression parameter : ((SqlFormulaColumn) column).getParameters()) {
                if (isConcat(parameter)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public SqlExpression rewrite(SqlColumn column) {
            SqlFormulaColumn concat = (SqlFormulaColumn) column;
            SqlCollection<SqlExpression> parameters = new SqlCollection<SqlExpression>();
            for (SqlExpression parameter : concat.getParameters()) {
                if (isConcat(parameter)) {
                    parameters.addAll(((SqlFormulaColumn) parameter).getParameters());
                } else {
                    parameters.add(parameter);
                }
            }
            return new SqlFormulaColumn(CONCAT, concat.hasAlias() ? concat.getAlias() : null, parameters);
        }

        private static boolean isConcat(SqlExpression expression) {
            return expression instanceof SqlFormulaColumn && ((SqlFormulaColumn) expression).getOverClause() == null
                && CONCAT.equalsIgnoreCase(((SqlFormulaColumn) expression).getColumnName());
        }
    }
}
