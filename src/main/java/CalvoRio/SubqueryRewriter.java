package CalvoRio;

import cdata.sql.CLAUSE_TYPE;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

/**
 * Merges a derived table that only picks columns and rows of one table into the query that reads
 * it: "SELECT x.k FROM (SELECT a AS k FROM t WHERE a > 1) x WHERE x.k < 5" becomes
 * "SELECT x.a AS k FROM t AS x WHERE x.a < 5 AND x.a > 1", so the source gets one plain query.
 * A derived table is merged only when it is the whole FROM clause of its query, reads one plain
 * table, selects plain columns or *, and has no DISTINCT, grouping, ordering, limit or WITH; and
 * only when every column the outer query names resolves to one of its columns. With nested, the
 * derived tables of sub-queries and of other derived tables are merged too; otherwise only those of
 * the parser's own statement. modify is true when a derived table was merged.
 */
class SubqueryRewriter extends SqlModifier {
    private final SqlParser parser;
    private final boolean nested;
    private SqlStatement top;

    public SubqueryRewriter(SqlParser parser, boolean nested) {
        this.parser = parser;
        this.nested = nested;
    }

    @Override
    public boolean modify(SqlParser parser) throws Exception {
        this.top = (parser != null ? parser : this.parser).getStatement();
        return this.processStatement(this.top);
    }

    /**
     * Inner statements are walked first, so a chain of derived tables merges from the inside out.
     */
    @Override
    protected boolean processStatement(SqlStatement statement) throws Exception {
        boolean modified = super.processStatement(statement);
        if (statement instanceof SqlSelectStatement && (this.nested || statement == this.top)
                && merge((SqlSelectStatement) statement)) {
            modified = true;
        }
        return modified;
    }

    private static boolean merge(SqlSelectStatement outer) throws Exception {
        SqlCollection<SqlTable> tables = outer.getTables();
        if (tables == null || tables.size() != 1) {
            return false;
        }
        SqlTable derived = tables.get(0);
        if (!derived.isNestedQueryTable() || derived.hasJoin() || derived.hasCrossApply() || derived.getPivot() != null
                || !(derived.getQuery() instanceof SqlSelectStatement)) {
            return false;
        }
        SqlSelectStatement inner = (SqlSelectStatement) derived.getQuery();
        if (!isPlainProjection(inner)) {
            return false;
        }
        SqlTable source = inner.getTables().get(0);
        SqlTable merged = SqlTable.createBuilder(source.getCatalog(), source.getSchema(), source.getName())
                .setAlias(derived.getAlias()).build();

        // A dry run on a copy finds the names that do not resolve before anything is changed.
        OuterColumns check = new OuterColumns(derived.getAlias(), inner, merged, outer);
        check.processStatement((SqlStatement) outer.clone());
        if (check.unresolved) {
            return false;
        }

        outer.setColumns(expandWildcards(outer.getColumns(), derived.getAlias(), inner, merged));
        OuterColumns rewrite = new OuterColumns(derived.getAlias(), inner, merged, outer);
        rewrite.processStatement(outer);
        SqlCollection<SqlTable> from = new SqlCollection<>();
        from.add(merged);
        outer.setTables(from);
        if (inner.getCriteria() != null) {
            outer.addCondition(new InnerColumns(source.getAlias(), merged).rewrite(inner.getCriteria()));
        }
        return true;
    }

    static boolean isPlainProjection(SqlSelectStatement inner) {
        if (inner.getTables() == null || inner.getTables().size() != 1 || inner.isDistinct()
                || (inner.getGroupBy() != null && inner.getGroupBy().size() > 0) || inner.getHavingClause() != null
                || (inner.getOrderBy() != null && inner.getOrderBy().size() > 0) || inner.getLimitExpr() != null
                || inner.getOffsetExpr() != null || inner.getOffsetFetch() != null
                || (inner.getWithClause() != null && inner.getWithClause().size() > 0)) {
            return false;
        }
        SqlTable source = inner.getTables().get(0);
        if (!source.isSourceTable() || source.isNestedQueryTable() || source.isNestedJoinTable() || source.hasJoin()
                || source.isFunctionValueTable() || source.hasCrossApply() || source.getPivot() != null) {
            return false;
        }
        for (SqlColumn column : inner.getColumns()) {
            boolean plain = column instanceof SqlGeneralColumn && column.getValueExpr() == null;
            if (!plain && !(column instanceof SqlWildcardColumn)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A * or x.* of the outer select list becomes the derived table's own columns, unless that
     * table selects * itself, in which case the wildcard reads the merged table as it is.
     */
    private static SqlCollection<SqlColumn> expandWildcards(SqlCollection<SqlColumn> columns, String alias,
                                                           SqlSelectStatement inner, SqlTable merged) {
        boolean innerWildcard = findWildcard(inner) != null;
        SqlCollection<SqlColumn> result = new SqlCollection<>();
        for (SqlColumn column : columns) {
            boolean ours = column.getTable() == null || SqlColumnUtils.equalsIgnoreCase(column.getTable().getAlias(), alias);
            if (!(column instanceof SqlWildcardColumn) || !ours) {
                result.add(column);
            } else if (innerWildcard) {
                result.add(column.getTable() == null ? column : new SqlWildcardColumn(merged));
            } else {
                for (SqlColumn innerColumn : inner.getColumns()) {
                    String name = innerColumn.getColumnName();
                    String label = innerColumn.getAlias();
                    result.add(new SqlGeneralColumn(merged, name, SqlColumnUtils.equalsIgnoreCase(name, label) ? null : label));
                }
            }
        }
        return result;
    }

    private static SqlColumn findWildcard(SqlSelectStatement inner) {
        for (SqlColumn column : inner.getColumns()) {
            if (column instanceof SqlWildcardColumn) {
                return column;
            }
        }
        return null;
    }

    /**
     * Points the outer query's references to the derived table at the merged table: x.k, or a bare
     * k of the outer query itself, becomes x.a when the derived table selects a AS k. An item of the
     * select list keeps the outer name as its alias. A bare name that is an alias of the outer select
     * list is left as it is; any other name the derived table does not give is unresolved.
     */
    private static class OuterColumns extends SqlModifier {
        private final String alias;
        private final SqlSelectStatement inner;
        private final SqlTable merged;
        private final SqlSelectStatement outer;
        private SqlStatement root;
        private boolean unresolved;

        OuterColumns(String alias, SqlSelectStatement inner, SqlTable merged, SqlSelectStatement outer) {
            this.alias = alias;
            this.inner = inner;
            this.merged = merged;
            this.outer = outer;
        }

        @Override
        protected boolean processStatement(SqlStatement statement) throws Exception {
            if (this.root == null) {
                this.root = statement;
            }
            return super.processStatement(statement);
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
            if (!(column instanceof SqlGeneralColumn) || column.getValueExpr() != null) {
                return super.modifyColumn(column);
            }
            boolean qualified = column.getTable() != null;
            if (qualified ? !SqlColumnUtils.equalsIgnoreCase(column.getTable().getAlias(), this.alias)
                    : this.currentStatement != this.root) {
                return column;
            }
            String name = column.getColumnName();
            for (SqlColumn innerColumn : this.inner.getColumns()) {
                if (innerColumn instanceof SqlGeneralColumn && SqlColumnUtils.equalsIgnoreCase(innerColumn.getAlias(), name)) {
                    return this.reference(column, innerColumn.getColumnName());
                }
            }
            if (findWildcard(this.inner) != null) {
                return this.reference(column, name);
            }
            if (!qualified && this.isSelectAlias(name)) {
                return column;
            }
            this.unresolved = true;
            return column;
        }

        private SqlColumn reference(SqlColumn column, String name) {
            if (this.clauseType != CLAUSE_TYPE.COLUMNS || this.currentStatement != this.root
                    || this.peekCloneable() != this.root) {
                return new SqlGeneralColumn(this.merged, name);
            }
            String label = column.hasAlias() || !SqlColumnUtils.equalsIgnoreCase(name, column.getColumnName())
                    ? column.getAlias() : null;
            return new SqlGeneralColumn(this.merged, name, label);
        }

        private boolean isSelectAlias(String name) {
            for (SqlColumn column : this.outer.getColumns()) {
                if (column.hasAlias() && SqlColumnUtils.equalsIgnoreCase(column.getAlias(), name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Qualifies the derived table's own WHERE columns (bare, or named by its table) with the
     * merged table; columns of its sub-queries' tables are left alone.
     */
    private static class InnerColumns extends SqlModifier {
        private final String alias;
        private final SqlTable merged;

        InnerColumns(String alias, SqlTable merged) {
            this.alias = alias;
            this.merged = merged;
        }

        SqlConditionNode rewrite(SqlConditionNode criteria) throws Exception {
            return this.modifyCondition(criteria);
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
            if (!(column instanceof SqlGeneralColumn) || column.getValueExpr() != null || this.currentStatement != null) {
                return super.modifyColumn(column);
            }
            if (column.getTable() != null && !SqlColumnUtils.equalsIgnoreCase(column.getTable().getAlias(), this.alias)) {
                return column;
            }
            return new SqlGeneralColumn(this.merged, column.getColumnName());
        }
    }
}
