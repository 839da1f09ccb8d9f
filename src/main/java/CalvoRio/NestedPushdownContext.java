package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

/**
 * The context for a query the source runs only in part: the rewrite rule of the planner's level
 * builds the statement to run instead, whose pushable part is nested in it, and that statement is
 * evaluated and decomposed again, so the engine does the rest.
 */
public class NestedPushdownContext extends PushdownContext {

    private final SqlRewriteRule rule;

    private NestedPushdownContext(QueryPushdownPlanner planner, SqlRewriteRule rule) {
        super(planner);
        this.rule = rule;
    }

    public static NestedPushdownContext create(QueryPushdownPlanner planner) {
        return new NestedPushdownContext(planner, SqlRewriteRule.create(planner));
    }

    /**
     * The rule's statement for the definition, or null when the rule builds none. A sliced
     * statement stands for the whole query. The rows a rule sends for a one-table query (a
     * statement that neither groups nor aggregates) are nested in the query in place of its table,
     * so the engine applies the clauses the source was not sent; rows that are the query itself
     * are run as they are. A grouped statement short of a declined clause, or rows of joined
     * tables, give none.
     */
    @Override
    public SqlStatement getStatement(QueryDefinition definition) throws Exception {
        SqlStatement statement = rule.getStatement(definition);
        SqlStatement query = definition.getQuery().getQuery().getStatement();
        if (!(statement instanceof SqlSelectStatement) || statement instanceof SlicedSelectStatement
            || !(query instanceof SqlSelectStatement) || statement.toString().equals(query.toString())) {
            return statement;
        }
        if (!isRowsQuery((SqlSelectStatement) statement)) {
            // Grouped rows without the declined clause are not the query's: the engine runs it all
            return null;
        }
        SqlSelectStatement select = (SqlSelectStatement) query;
        SqlTable table = select.getTable();
        if (select.getTables().size() > 1 || table != null && table.hasJoin()) {
            // Rows of joined tables lose the clauses left to the engine: it decomposes the query itself
            return null;
        }
        if (select.getTables().size() != 1 || table == null || table.isNestedQueryTable()) {
            return statement;
        }
        for (SqlOrderSpec spec : select.getOrderBy()) {
            // A plain column the query sorts by but the rows leave out is sent with them
            if (spec.getExpr() instanceof SqlGeneralColumn && !hasColumn(select, (SqlColumn) spec.getExpr(), true)
                && !hasColumn((SqlSelectStatement) statement, (SqlColumn) spec.getExpr(), false)) {
                statement.getColumns().add(new SqlGeneralColumn(((SqlColumn) spec.getExpr()).getColumnName()));
            }
        }
        SqlSelectStatement outer = (SqlSelectStatement) select.clone();
        if (String.valueOf(select.getCriteria()).equals(String.valueOf(((SqlSelectStatement) statement).getCriteria()))) {
            // The rows are already filtered: the WHERE is not applied again to columns they leave out
            outer.setCriteria(null);
        }
        String alias = table.getAlias() != null ? table.getAlias() : table.getName();
        outer.setTable(SqlTable.createBuilder(table.getName()).setQuery((SqlSelectStatement) statement).setAlias(alias).build());
        return outer;
    }

    /**
     * Whether the statement's select list has the column, by an alias, or else (aliasOnly
     * false) by the name of a column without an alias or as a star.
     */
    private static boolean hasColumn(SqlSelectStatement statement, SqlColumn column, boolean aliasOnly) {
        for (SqlColumn c : statement.getColumns()) {
            if ((c.hasAlias() && column.getColumnName().equalsIgnoreCase(c.getAlias()))
                || (!aliasOnly && !c.hasAlias() && ("*".equals(c.getColumnName()) || column.getColumnName().equalsIgnoreCase(c.getColumnName())))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRowsQuery(SqlSelectStatement statement) {
        if (statement.getGroupBy().size() > 0) {
            return false;
        }
        for (SqlColumn column : statement.getColumns()) {
            if (column instanceof SqlFormulaColumn && SelectBinder.isAggregateFunction(column.getColumnName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEvaluated() {
        return true;
    }
}
