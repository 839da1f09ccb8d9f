package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * Wraps a streaming window call (TumblingWindow or HoppingWindow) so the streaming processor can
 * evaluate it over the rows as they arrive. The wrapper holds the call itself, so the node stays
 * bound to its select item, and the window function of the call (WindowFunction.create, which
 * rejects a window in WHERE or HAVING); on binding the window takes copies of the arguments, and
 * each row read in order is then given to it.
 */
public class FormulaWrapperNode extends FunctionNode {
    private final SqlFormulaColumn wrapped;
    private ExpressionNode window;

    private FormulaWrapperNode(SqlFormulaColumn wrapped, FilterNode parent) throws Exception {
        super(wrapped, wrapped.getColumnName(), parent);
        this.wrapped = wrapped;
        this.window = WindowFunction.create(wrapped, parent);
    }

    public static ExpressionNode wrap(SqlFormulaColumn column, FilterNode parent) throws Exception {
        return new FormulaWrapperNode(column, parent);
    }

    public SqlFormulaColumn getWrappedColumn() {
        return wrapped;
    }

    @Override
    public void bind(QueryContext ctx) throws Exception {
        for (ExpressionNode child : getChildren()) {
            window.attach(null, child.cloneNode());
        }
        window.bind(ctx);
    }

    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        return window.evaluate(row);
    }

    @Override
    public boolean isWindowed() {
        return true;
    }

    @Override
    public boolean isLateBound() {
        return true;
    }
}
