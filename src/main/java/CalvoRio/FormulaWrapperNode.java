package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * Wraps a streaming window call (TumblingWindow or HoppingWindow) so the streaming processor can
 * evaluate it over the rows as they arrive. The wrapper holds its own copy of the call, which
 * stands for the original in the bound statement. On binding it makes the window function of the
 * call (WindowFunction.create, which rejects a window in WHERE or HAVING) over copies of its
 * arguments; each row read in order is then given to that window.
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
        return new FormulaWrapperNode((SqlFormulaColumn) column.clone(), parent);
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
