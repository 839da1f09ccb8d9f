/*
 * Qualifies every unqualified column reference in a SELECT with the alias of the one table that
 * owns it. `apply` walks UNION branches separately and runs `SelectStatementRewriter` first. It
 * then collects the statement's tables and passes one `ColumnResolver` through the select list,
 * join conditions, WHERE, GROUP BY, HAVING and ORDER BY, switching its clause before each part.
 * The resolver checks each name against nested queries, nested joins, VALUES tables and
 * source-table metadata. It keeps the first ambiguity or unknown-column error, which is thrown
 * only for join queries.
 */
package CalvoRio;

import cdata.sql.CLAUSE_TYPE;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlWildcardColumn;

import java.util.List;

final class QualifiedQueryRewriter extends SqlRewriter {

    public QualifiedQueryRewriter(SqlRewriter nextRewriter, List<Exception> errors) {
        super(nextRewriter, errors);
    }

    @Override
    public void apply(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {
        // Only query statements have columns to resolve; any other statement is left untouched.
        if (!(statement instanceof SqlQueryStatement)) {
            return;
        }
        // Each side of a UNION has its own FROM list, so each side is resolved on its own through
        // recursion.
        if (statement instanceof SqlSelectUnionStatement) {
            SqlSelectUnionStatement union = (SqlSelectUnionStatement) statement;
            apply(union.getLeft(), metadata, context);
            apply(union.getRight(), metadata, context);
            return;
        }
        if (ExpressionWalker.isSkipped(statement, context)) {
            return;
        }
        SelectStatementRewriter s = 
                new SelectStatementRewriter(this, errors, metadata, context);
        s.process(statement);
        // An empty table list means there is nothing to qualify against, so the statement is left
        // as `SelectStatementRewriter` produced it.
        SqlCollection<SqlTable> tables = SqlUtilities.getTables(statement, ExpressionWalker.TABLE_OPTIONS);
        if (tables.size() == 0) {
            return;
        }
        SqlSelectStatement selectStatement = (SqlSelectStatement) statement;
        SqlCollection<SqlColumn> cols = selectStatement.getColumns();
        SqlCollection<SqlColumn> aliasCols = new SqlCollection<>();
        // The resolver is shared by every clause below; its clause setting decides whether alias
        // references are protected, and its error field keeps only the first failure.
        ColumnResolver columnResolver = new ColumnResolver();
        columnResolver.setClause(CLAUSE_TYPE.COLUMNS);
        columnResolver.setMetadata(metadata);
        columnResolver.setTables(tables);
        // The size is tracked by hand because wildcard expansion grows the list while it is being
        // walked.
        int cols_size = selectStatement.getColumns().size();
        int i = 0;
        while(i < cols_size) {
            SqlColumn column = cols.get(i);
            // Select-list aliases are gathered here and handed to the resolver after the loop, so
            // that GROUP BY, HAVING and ORDER BY can recognise them.
            if (column.hasAlias()) {
                aliasCols.add(column);
            }
            if (column.getTable() != null) {
                i++;
                continue;
            } else {
                // A bare `*` becomes one `alias.*` per table, inserted in table order. Example:
                // for [*] with tables a and b, a.* goes to index 0 and b.* to index 1, giving
                // [a.*, b.*, *]. Removing index 0+2 drops the original, i becomes 2 and cols_size
                // is 1-1+2 = 2.
                if (column instanceof SqlWildcardColumn) {
                    for (int j = 0; j < tables.size(); j++) {
                        SqlTable table = tables.get(j);
                        SqlTable table2 = 
                            SqlTable.createBuilder(table.getAlias()).build();
                        SqlWildcardColumn wildCard = new SqlWildcardColumn(table2);
                        cols.add(i + j, wildCard);
                    }
                    // Since we are adding a column for every table, we have to remove
                    // the current column from the list.
                    int tableCount = tables.size();
                    cols.remove(i + tableCount);
                    i += tableCount;
                    cols_size -= 1;
                    cols_size += tableCount;
                    continue;
                } else {
                    // The transform returns the same instance when nothing matched, so the slot is
                    // only replaced when the column was actually qualified.
                    SqlColumn rewritten = (SqlColumn) (ExpressionWalker.transform(column, null, columnResolver));
                    if (column != rewritten) {
                        cols.set(i, rewritten);
                    }
                    i++;
                }
            }
        }
        columnResolver.setColumns(aliasCols);
        selectStatement.setColumns(cols);
        SqlTable table = selectStatement.getTable();
        // A nested join root is qualified recursively first, so the conditions inside its
        // parentheses get table prefixes too.
        if (table.isNestedJoinTable()) {
            table = expandNestedJoin(table, metadata);
        }
        SqlTable joinTable;
        // The loop advances through `joinTable`, which may be the expanded copy, so it follows the
        // rebuilt chain.
        for (SqlJoin join = table.getJoin(); join != null; join = joinTable.getJoin()) {
            joinTable = join.getTable();
            if (joinTable.isNestedJoinTable()) {
                joinTable = expandNestedJoin(joinTable, metadata);
            }
            // The clause is still COLUMNS here, so every unqualified name in an ON condition is
            // qualified and aliases are not checked.
            SqlConditionNode condition = 
                (SqlConditionNode) ExpressionWalker.transform(join.getCondition(), 
                    null, columnResolver);
            // A new `SqlJoin` is built only if the condition or the table changed. `replaceJoin`
            // returns the possibly new root, which is why `table` is reassigned.
            if (condition != join.getCondition() || joinTable != join.getTable()) {
                SqlJoin newJoin = 
                    new SqlJoin(
                        join.getJoinType(), joinTable, condition, join.isEach(), join.hasOuter());
                table = ExpressionWalker.replaceJoin(table, join, newJoin);
            }
        }
        if (table != selectStatement.getTable()) {
            selectStatement.setTable(table);
        }
        if (selectStatement.getCriteria() != null) {
            // In CRITERIA, as in COLUMNS, the resolver qualifies every unqualified name, because
            // select aliases cannot be referenced in WHERE.
            columnResolver.setClause(CLAUSE_TYPE.CRITERIA);
            selectStatement.setCriteria(
                (SqlConditionNode)(ExpressionWalker.transform(
                    selectStatement.getCriteria(), null, columnResolver)));
        }

        SqlCollection<SqlExpression> exprs = selectStatement.getGroupBy();
        if (exprs != null && exprs.size() > 0) {
            // From GROUP BY on, names that equal a select-list alias are left bare, so they still
            // refer to the alias.
            columnResolver.setClause(CLAUSE_TYPE.GROUPBY);
            for (int j = 0; j < exprs.size(); j++) {
                SqlExpression expr = exprs.get(j);
                SqlExpression exprNew = ExpressionWalker.transform(expr, null, columnResolver);
                if (expr != exprNew) {
                    exprs.set(j, exprNew);
                }
            }
            selectStatement.setGroupByClause(exprs, selectStatement.getEachGroupBy());
        }
        if (selectStatement.getHavingClause() != null) {
            columnResolver.setClause(CLAUSE_TYPE.HAVING);
            selectStatement.setHavingClause((SqlConditionNode) (ExpressionWalker.transform(
                    selectStatement.getHavingClause(), null, columnResolver)));
        }
        SqlCollection<SqlOrderSpec> list = selectStatement.getOrderBy();
        if (list != null && list.size() > 0) {
            columnResolver.setClause(CLAUSE_TYPE.ORDERBY);
            for (int k = 0; k < list.size(); k++) {
                SqlOrderSpec spec = list.get(k);
                SqlExpression expr = spec.getExpr();
                SqlExpression exprNew = ExpressionWalker.transform(expr, null, columnResolver);
                if (expr != exprNew) {
                    // `SqlOrderSpec` is rebuilt rather than changed in place, keeping its
                    // direction and NULLS settings.
                    list.set(k, new SqlOrderSpec(
                        exprNew, spec.getOrder(), spec.isNullsFirst(), spec.hasNulls()));
                }
            }
            selectStatement.setOrderBy(list);
        }
        // For a single-table query the resolver's error is dropped, so unresolved names stay as
        // they were written.
        if (!selectStatement.isJoinQuery()) {
            return;
        }
        if (columnResolver.getError() != null) {
            throw columnResolver.getError();
        }
    }

    /**
     * Qualifies the columns inside a parenthesised join by wrapping it in a temporary SELECT with
     * no columns and running `apply` on it with a fresh context. When the inner join was rebuilt,
     * the outer table is rebuilt around it, keeping its name, alias and outer join and clearing
     * the other table kinds.
     */
    private SqlTable expandNestedJoin(
        SqlTable table, IDataMetadata metadata) throws Exception {
        if (!table.isNestedJoinTable()) {
            return table;
        }
        SqlSelectStatement select = new SqlSelectStatement(null);
        select.setColumns(new SqlCollection<>());
        select.setTable(table.getNestedJoin());
        RewriteContext context = RewriteContext.create(select);
        apply(select, metadata, context);
        SqlTable t = select.getTable();
        if (t != table.getNestedJoin()) {
            table = SqlTable.createBuilder(
                null, null, table.getName()).setAlias(table.getAlias()).setJoin(
                    table.getJoin()).setNestedJoin(t).
                setQuery(null).setTableValueFunction(null).
                setCrossApply(null).setPivot(null).build();
        }
        return table;
    }

    /**
     * An expression matcher that turns an unqualified column into alias.column when exactly one of
     * the configured tables has that column. The first failure is stored rather than thrown, so
     * the walk over a clause always completes.
     */
    class ColumnResolver implements ExpressionMatcher {

        private SqlCollection<SqlTable> tables;
        private SqlCollection<SqlColumn> columns;
        private IDataMetadata metadata;
        private CLAUSE_TYPE clause = CLAUSE_TYPE.COLUMNS;
        private Exception error = null;

        public void setClause(CLAUSE_TYPE clause) {
            this.clause = clause;
        }

        public void setMetadata(IDataMetadata metadata) {
            this.metadata = metadata;
        }

        public void setTables(SqlCollection<SqlTable> tables) {
            this.tables = tables;
        }

        public void setColumns(SqlCollection<SqlColumn> columns) {
            this.columns = columns;
        }

        @Override
        public boolean matches(SqlExpression expr, SqlExpression sqlExpression) {
            if (expr instanceof SqlWildcardColumn && sqlExpression != null) {
                return false;
            }
            if (!(expr instanceof SqlGeneralColumn)) {
                return false;
            }
            SqlGeneralColumn column = (SqlGeneralColumn) (expr);
            if (column.getTable() != null) {
                return false;
            }
            if (clause == CLAUSE_TYPE.COLUMNS || clause == CLAUSE_TYPE.CRITERIA) {
                return true;
            }
            // With no select aliases recorded there is nothing to protect, so every bare name is
            // resolved.
            if (columns == null || columns.size() == 0) {
                return true;
            }
            for (SqlColumn columnLoop : columns) {
                // A bare name that equals a select alias, ignoring case, stays unqualified.
                // Example: with `SELECT x AS total ... ORDER BY total`, total is skipped.
                if (StringUtil2.equalsIgnoreCase(columnLoop.getAlias(), column.getColumnName())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public SqlExpression rewrite(SqlExpression expr, SqlExpression sqlExpression) {
            SqlGeneralColumn unqualifiedColumn = (SqlGeneralColumn) (expr);
            SqlCollection<SqlTable> results = new SqlCollection<>();
            // The name is tested against every table so that a name found in two tables can be
            // reported as ambiguous.
            for (int i = 0; tables != null && i < tables.size(); i++) {
                SqlTable t = tables.get(i);
                t = hasColumn(t, unqualifiedColumn, metadata);
                if (t != null) {
                    results.add(t);
                }
            }
            if (results.size() > 1) {
                if (error == null) {
                    error = ErrorFactory.create(
                        new ErrorRecord.Builder().withCode(0)
                            .withSource(ErrorSource.SQL)
                            .withMessage("Column '{0}' is ambiguous.", unqualifiedColumn.getColumnName())
                            .withProperty("exception.code", 
                                    "Column Ambiguous Exception").build());
                }
            }
            else if (results.size() == 0) {
                if (error == null) {
                    error = ErrorFactory.create(new ErrorRecord.Builder().withCode(0)
                        .withSource(ErrorSource.SQL)
                        .withMessage("Unknown column '{0}'.",
                                unqualifiedColumn.getColumnName())
                        .withProperty("exception.code", 
                            "Column Ambiguous Exception").build());
                }
            }
            // Once any error has been recorded, later columns are also returned unchanged, even
            // ones that would resolve. This guarantees `get(0)` below is reached only when exactly
            // one table matched.
            if (error != null) {
                return expr;
            }
            return qualify(unqualifiedColumn, results.get(0));
        }

        /**
         * Returns the table that exposes the column, or null. A subquery matches on a select-list
         * alias or on any wildcard. A nested join matches if any inner table matches, and the
         * outer nested-join table is returned. A VALUES table matches on its column names. A
         * source table is looked up through metadata. Checked exceptions are rethrown as
         * RuntimeException because the matcher methods cannot throw them.
         */
        private SqlTable hasColumn(SqlTable table, SqlGeneralColumn column, IDataMetadata metadata) {
            SqlTable toReturn = null;
            if (table.isNestedQueryTable()) {
                for (SqlColumn columnLoop : table.getQuery().getColumns()) {
                    if (columnLoop instanceof SqlWildcardColumn) {
                        return table;
                    }
                    if (StringUtil2.equalsIgnoreCase(columnLoop.getAlias(), column.getColumnName())) {
                        return table;
                    }
                }
                return toReturn;
            }
            else if (table.isNestedJoinTable()) {
                SqlSelectStatement st = 
                    new SqlSelectStatement(null);
                st.setColumns(new SqlCollection<>());
                st.setTable(table.getNestedJoin());
                SqlCollection<SqlTable> tables = null;
                try {
                    tables = SqlUtilities.getTables(st, ExpressionWalker.TABLE_OPTIONS);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                for (SqlTable tLoop : tables) {
                    SqlTable t = hasColumn(tLoop, column, metadata);
                    if (t != null) {
                        return table;
                    }
                }
                return toReturn;
            }
            else if (table.isFunctionValueTable() && SqlUtilities.isValuesDerivedTable(table)) {
                SqlCollection<SqlExpression> exprs = null;
                try {
                    exprs = table.getTableValueFunction().getColumns();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                for (SqlExpression expr : exprs) {
                    if (expr instanceof SqlGeneralColumn) {
                        SqlGeneralColumn col = (SqlGeneralColumn) expr;
                        if (StringUtil2.equalsIgnoreCase(col.getColumnName(), column.getColumnName())) {
                            return table;
                        }
                    }
                }
                return toReturn;
            }
            else if (table.isSourceTable() && metadata != null) {
                ColumnInfo[] columnMetadata = null;
                try {
                    columnMetadata = metadata.getColumnMetadata(
                            table.getCatalog(), table.getSchema(), 
                            table.getName());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                for (ColumnInfo columnLoop : columnMetadata) {
                    if (StringUtil2.equalsIgnoreCase(columnLoop.getColumnName(), column.getColumnName())) {
                        return table;
                    }
                }
                return toReturn;
            }
            return toReturn;
        }

        /**
         * Builds a new column reference that keeps the name and any alias and points at a table
         * holding only the resolved alias.
         */
        private SqlGeneralColumn qualify(
            SqlGeneralColumn unqualifiedColumn, SqlTable table) {
            SqlTable newTable = SqlTable.createBuilder(table.getAlias()).build();
            if (unqualifiedColumn.hasAlias()) {
                return new SqlGeneralColumn(
                    newTable, unqualifiedColumn.getColumnName(),
                    unqualifiedColumn.getAlias());
            }
            return new SqlGeneralColumn(
                newTable, unqualifiedColumn.getColumnName());
        }

        public Exception getError() {
            return error;
        }
    }
}
