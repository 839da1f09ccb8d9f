package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * Wraps a streaming window call (TumblingWindow or HoppingWindow) so the streaming processor can
 * evaluate it over the rows as they arrive. The wrapper holds its own copy of the call, which
 * stands for the original in the bound statement.
 */
public class FormulaWrapperNode extends FunctionNode {
    private final SqlFormulaColumn wrapped;

    private FormulaWrapperNode(SqlFormulaColumn wrapped, FilterNode parent) {
        super(wrapped, wrapped.getColumnName(), parent);
        this.wrapped = wrapped;
    }

    public static ExpressionNode wrap(SqlFormulaColumn column, FilterNode parent) {
        return new FormulaWrapperNode((SqlFormulaColumn) column.clone(), parent);
    }

    public SqlFormulaColumn getWrappedColumn() {
        return wrapped;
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
