package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the statement binders. Binding (bind, or the first addVisitor) resolves the statement's FROM table, binds its
 * sources and clauses (bindStatementSources, given by the subclass), then finishes (bindAndFinish)
 * and hands the result to the visitors added to the binder. A binder of a subquery has the binder
 * of the enclosing statement as its parent and is one level deeper.
 */
public abstract class BinderBase<T extends QueryContext> {
    private final T queryContext;
    private final SqlStatement statement;
    private final BinderBase<T> parent;
    private final int level;
    private final List<ResultVisitor<T>> visitors = new ArrayList<ResultVisitor<T>>();
    private BindResult result;

    protected BinderBase(T queryContext, SqlStatement statement, BinderBase<T> parent) {
        this.queryContext = queryContext;
        this.statement = statement;
        this.parent = parent;
        this.level = parent == null ? 0 : parent.getLevel() + 1;
    }

    public T getQueryContext() {
        return queryContext;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public BinderBase<T> getParent() {
        return parent;
    }

    /**
     * The nesting level of the bound statement, 0 for the outermost.
     */
    public int getLevel() {
        return level;
    }

    /**
     * The dialect the statement was parsed with.
     */
    public Dialect getDialect() {
        return statement.getDialectProcessor();
    }

    /**
     * The result of the last binding, or null before the statement is bound.
     */
    public BindResult getResult() {
        return result;
    }

    /**
     * Adds a visitor. It receives the binding's result: at once when the statement is already
     * bound, otherwise the statement is bound now.
     */
    public void addVisitor(ResultVisitor<T> visitor) throws Exception {
        visitors.add(visitor);
        if (result == null) {
            bind();
        } else {
            notifyVisitor(visitor);
        }
    }

    private void notifyVisitor(ResultVisitor<T> visitor) throws Exception {
        final BindResult bound = result;
        visitor.accept(new NodeVisitor<BindResult, T>() {
            @Override
            public BindResult visit(T context) {
                return bound;
            }
        });
    }

    /**
     * Readies the binder for a new binding: the state of an earlier one is cleared. The subclass
     * calls it once its own fields are set.
     */
    protected void bindAndFinishInit() {
        resetColumnMap(visitors);
    }

    /**
     * Binds the statement, hands the result to the visitors and returns it. A statement already
     * bound is bound again from scratch.
     */
    public BindResult bind() throws Exception {
        if (result != null) {
            bindAndFinishInit();
        }
        BindResult bound = new BindResult(queryContext);
        bindStatementSources(bound, statement);
        bindAndFinish(level, bound);
        result = bound;
        for (ResultVisitor<T> visitor : visitors) {
            notifyVisitor(visitor);
        }
        return bound;
    }

    /**
     * Clears the state of an earlier binding before the statement is bound again.
     */
    protected void resetColumnMap(List<ResultVisitor<T>> binders) {
        result = null;
    }

    /**
     * The statement's FROM table; a statement without one reads the placeholder table #dummy.
     */
    protected SqlTable resolveTable(SqlStatement stmt) {
        SqlTable table = stmt.getTable();
        return table != null ? table : SqlTable.createBuilder("#dummy").build();
    }

    /**
     * Binds the FROM table and gives the list of the statement's source tables, which holds that
     * table; the subclass binds the joins and clauses against it.
     */
    protected ArrayList<SqlTable> bindStatementSources(BindResult result, SqlStatement stmt) throws Exception {
        SqlTable table = resolveTable(stmt);
        result.setTable(table);
        ArrayList<SqlTable> tables = new ArrayList<SqlTable>();
        tables.add(table);
        return tables;
    }

    /**
     * Finishes the binding: checks the bound nodes and registers them with the result.
     */
    protected abstract void bindAndFinish(int flags, BindResult result) throws Exception;
}
