/*
 * Query visitor that qualifies the columns on both sides of column-to-column comparisons using two
 * table collections. Its other visit methods do nothing. Static helpers collect and qualify the
 * tables inside subqueries and parenthesised joins by running `TableCollector` and then
 * `ColumnQualifier` over the inner statement.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.ISqlQueryVisitor;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;

final class JoinColumnVisitor implements ISqlQueryVisitor {

    private final SqlCollection<SqlTable> tables;
    private final SqlCollection<SqlTable> otherTables;

    public JoinColumnVisitor(SqlCollection<SqlTable> tables,
            SqlCollection<SqlTable> otherTables) {
        this.tables = tables;
        this.otherTables = otherTables;
    }

    @Override
    public void visit(SqlTable table) throws EvaluationException {
    }

    @Override
    public void visit(SqlStatement stat) throws EvaluationException {
    }

    @Override
    public void visit(SqlColumn column) throws EvaluationException {
    }

    @Override
    public void visit(SqlConditionNode condition) throws EvaluationException {
        if (!(condition instanceof SqlCriteria)) {
            return;
        }
        SqlCriteria crit = (SqlCriteria) (condition);
        if (!(crit.getLeft() instanceof SqlColumn)) {
            return;
        }
        if (!(crit.getRight() instanceof SqlColumn)) {
            return;
        }

        SqlColumn left = (SqlColumn) ((crit.getLeft()));
        SqlColumn right = (SqlColumn) (crit.getRight());
        ColumnQualifier.qualify(left, this.tables, this.otherTables);
        ColumnQualifier.qualify(right, this.tables, this.otherTables);
    }

    @Override
    public void visit(SqlCommonTableExpression cte)
            throws EvaluationException {
    }

    /**
     * A subquery is processed directly. A nested join is first wrapped in a SELECT * over it so
     * the same statement visitors can walk it. Any failure is rethrown as an SQL-sourced error
     * carrying the original message.
     */
    public static void collectNestedTables(SqlTable table, SqlCollection<SqlTable> tables)
            throws EvaluationException {
        if (table.isNestedQueryTable()) {
            SqlQueryStatement q = table.getQuery();
            try {
                collectStatementTables(q, tables);
            } catch (Exception e) {
                throw ErrorFactory.create(e, new ErrorRecord(
                        ErrorSource.SQL, StringUtil2.getExceptionMessage(e)));
            }
        } else if (table.isNestedJoinTable()) {
            SqlTable t = table.getNestedJoin();
            try {
                SqlCollection<SqlColumn> c = new SqlCollection<>();
                c.add(new SqlWildcardColumn());
                SqlQueryStatement q = new SqlSelectStatement(
                        c, 
                        null, 
                        null, 
                        new SqlCollection<SqlOrderSpec>(), 
                        new SqlCollection<SqlExpression>(),
                        false, 
                        t, 
                        new SqlCollection<SqlValueExpression>(), 
                        false, 
                        null, 
                        null,
                        false, 
                        null);
                collectStatementTables(q, tables);
            } catch (Exception e) {
                throw ErrorFactory.create(e, new ErrorRecord(
                        ErrorSource.SQL, StringUtil2.getExceptionMessage(e)));
            }
        }
    }

    /**
     * The collectors receive a clone of the passed tables, or a new empty collection when there
     * are none. `TableCollector` runs first so that `ColumnQualifier` sees every table it added.
     */
    private static void collectStatementTables(SqlQueryStatement st, SqlCollection<SqlTable> tables) throws Exception {
        SqlCollection<SqlTable> copy;
        if (tables != null && tables.size() > 0) {
            copy = (SqlCollection<SqlTable>)tables.clone();
        }
        else {
            copy = new SqlCollection<>();
        }
        st.accept(new TableCollector(copy, new NameGenerator()));
        st.accept(new ColumnQualifier(copy));
    }

}
