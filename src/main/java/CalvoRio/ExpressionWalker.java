package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.ISqlCloneable;
import cdata.sql.ITableMatch;
import cdata.sql.JoinType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlModifier;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;

/**
 * Static helpers of the rewriters: the bottom-up expression walk and the questions about the
 * tables and joins of a statement.
 */
public class ExpressionWalker {
    /**
     * The tables a rewriter resolves columns against: every table of the FROM clause but the
     * pseudo tables an APPLY brings in.
     */
    public static final ITableMatch TABLE_OPTIONS = new TableMatcher(false);

    protected ExpressionWalker() {
    }

    /**
     * A table that exists only while the statement runs: a common table expression of the
     * statement or one around it, or a temporary (#) table, such as the #dummy placeholder. Such
     * tables have no source metadata.
     */
    public static boolean isLocalTable(String name, RewriteContext context) {
        if (name == null) {
            return false;
        }
        return name.startsWith("#") || (context != null && context.definesTable(name));
    }

    public static boolean isDefinedInContext(String name, RewriteContext context) {
        return isLocalTable(name, context);
    }

    /**
     * A wildcard over a local table stays a wildcard: there is no metadata to expand it from.
     */
    public static boolean keepsWildcard(String tableName, RewriteContext context) {
        return isLocalTable(tableName, context);
    }

    /**
     * A statement whose FROM clause the rewriters cannot see through: not a plain SELECT, or
     * reading a local table, a PIVOT or an APPLY.
     */
    public static boolean isUnsupported(SqlStatement statement, RewriteContext context) {
        if (!(statement instanceof SqlSelectStatement)) {
            return true;
        }
        for (SqlTable table : SqlUtilities.getTables(statement, null)) {
            if (table.getPivot() != null || table.hasCrossApply() || (table.isSourceTable() && isLocalTable(table.getName(), context))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSkipped(SqlStatement statement, RewriteContext context) {
        return isUnsupported(statement, context);
    }

    /**
     * Whether a join condition stays in the ON clause when filters move to WHERE: an AND is split
     * (false), an OR, a NOT and any other compound stay whole, and a criterion stays when it
     * compares two columns (the join itself) and moves when it filters with a value.
     */
    public static boolean staysInJoin(SqlConditionNode condition) {
        if (condition instanceof SqlCondition) {
            return ((SqlCondition) condition).getLogicOp() != SqlLogicalOperator.And;
        }
        if (condition instanceof SqlCriteria) {
            SqlCriteria criteria = (SqlCriteria) condition;
            return criteria.getLeft() instanceof SqlGeneralColumn && criteria.getRight() instanceof SqlGeneralColumn;
        }
        return true;
    }

    /**
     * True when every column the condition names is qualified with one of the tables, matched by
     * name or alias, ignoring case.
     */
    public static boolean referencesOnly(SqlConditionNode condition, SqlCollection<SqlTable> tables) throws Exception {
        boolean[] only = {true};
        rewrite(condition, null, new ExpressionMatcher() {
            @Override
            public boolean matches(SqlExpression expression, SqlExpression parent) {
                if (expression instanceof SqlGeneralColumn) {
                    only[0] &= names(((SqlGeneralColumn) expression).getTable(), tables);
                }
                return false;
            }

            @Override
            public SqlExpression rewrite(SqlExpression expression, SqlExpression parent) {
                return expression;
            }
        });
        return only[0];
    }

    private static boolean names(SqlTable qualifier, SqlCollection<SqlTable> tables) {
        if (qualifier == null) {
            return false;
        }
        for (SqlTable table : tables) {
            if (qualifier.getName() != null && (qualifier.getName().equalsIgnoreCase(table.getName()) || qualifier.getName().equalsIgnoreCase(table.getAlias()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The table chain from root with the join old (found by identity) replaced by the new one;
     * the tables before it are rebuilt, root comes back unchanged when old is not in its chain.
     */
    public static SqlTable replaceJoin(SqlTable root, SqlJoin old, SqlJoin replacement) {
        if (root == null || !root.hasJoin()) {
            return root;
        }
        if (root.getJoin() == old) {
            return SqlTable.createBuilder(root).setJoin(replacement).build();
        }
        SqlJoin join = root.getJoin();
        SqlTable next = replaceJoin(join.getTable(), old, replacement);
        if (next == join.getTable()) {
            return root;
        }
        return SqlTable.createBuilder(root).setJoin(new SqlJoin(join.getJoinType(), next, join.getCondition(), join.isEach(), join.hasOuter())).build();
    }

    /**
     * The left table chain with right joined at its end.
     */
    public static SqlTable join(SqlTable left, SqlTable right, JoinType type, boolean each, boolean outer, SqlConditionNode condition) {
        if (!left.hasJoin()) {
            return SqlTable.createBuilder(left).setJoin(new SqlJoin(type, right, condition, each, outer)).build();
        }
        SqlJoin join = left.getJoin();
        SqlTable next = join(join.getTable(), right, type, each, outer, condition);
        return SqlTable.createBuilder(left).setJoin(new SqlJoin(join.getJoinType(), next, join.getCondition(), join.isEach(), join.hasOuter())).build();
    }

    public static SqlTable joinTables(SqlTable left, SqlTable right, JoinType type, boolean each, boolean outer, SqlConditionNode condition) {
        return join(left, right, type, each, outer, condition);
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

        @Override
        protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
            return keepsTrue(condition) ? condition : super.modifyCondition(condition);
        }
    }

    /**
     * SqlModifier drops a TRUE criterion from its walk; a walk that only reads or re-points
     * columns keeps it.
     */
    static boolean keepsTrue(SqlConditionNode condition) {
        return condition instanceof SqlCriteria && ((SqlCriteria) condition).getOperator() == ComparisonType.TRUE;
    }

    /**
     * The select-list formula a column names by alias, in place of the column. At the top of an
     * expression (no parent) the formula stands as a select column and takes the column's alias;
     * inside an expression it comes without one. A column that names no formula is kept.
     */
    public static SqlExpression replaceColumn(SqlGeneralColumn column, SqlExpression parent, TableContext context) {
        SqlColumn target = context.findColumn(column.getAlias());
        if (!(target instanceof SqlFormulaColumn)) {
            return column;
        }
        SqlFormulaColumn formula = (SqlFormulaColumn) target;
        return new SqlFormulaColumn(formula.getColumnName(), parent == null ? column.getAlias() : null,
                formula.getParameters(), parent == null, formula.getOverClause());
    }
}
