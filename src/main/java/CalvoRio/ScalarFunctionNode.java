package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.ErrorRecord;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlColumn;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * A scalar function evaluated by the engine, row by row: a function call, an operation (which the
 * binder turns into an EXPR call) or an IS [NOT] DISTINCT FROM test. The function is looked up by
 * name in the connection's functions for the statement's dialect.
 */
public class ScalarFunctionNode extends FunctionNode {
    private final Dialect dialect;
    private final ConnectionSettings settings;

    public ScalarFunctionNode(SqlColumn column, FilterNode parent, Dialect dialect, ConnectionSettings settings) {
        super(column, column instanceof SqlDistinctFromColumn ? "DISTINCT FROM"
            : column.getColumnName() == null ? null : column.getColumnName().toUpperCase(), parent);
        this.dialect = dialect;
        this.settings = settings;
    }

    public Dialect getDialect() {
        return dialect;
    }

    public ConnectionSettings getSettings() {
        return settings;
    }

    // Row-by-row evaluation (the decomposition executor, RecursionHandler).

    private QueryContext context;

    /**
     * Keeps the execution's context, which the function reads through EvalContextAdapter.
     */
    @Override
    public void bind(QueryContext ctx) throws Exception {
        this.context = ctx;
        super.bind(ctx);
    }

    /**
     * The function applied to its arguments' values for the row. An IS [NOT] DISTINCT FROM test
     * gives its comparison's outcome. The result type is the function's, or that of the first
     * argument when it follows the arguments.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        List<ExpressionNode> children = getChildren();
        if (getColumn() instanceof SqlDistinctFromColumn && children != null && children.size() == 1) {
            return children.get(0).evaluate(row);
        }
        // The connection's resolver finds functions by name alone, whatever the statement
        IFunctionResolver resolver = settings.getFunctionResolver((SqlStatement) null);
        IFunction function = getColumn() instanceof SqlFormulaColumn
            ? resolver.resolveFunction((SqlFormulaColumn) getColumn(), true) : null;
        if (function == null) {
            function = resolver.lookup(getFunctionName(), 0, null);
        }
        if (function == null) {
            throw ErrorFactory.createException(new ErrorRecord(393220, "Function '" + getFunctionName() + "' is not supported."));
        }
        Object[] args = new Object[children == null ? 0 : children.size()];
        int firstType = java.sql.Types.OTHER;
        for (int i = 0; i < args.length; i++) {
            Value value = children.get(i).evaluate(row);
            args[i] = value == null ? null : value.getValue();
            if (i == 0 && value != null) {
                firstType = value.getType();
            }
        }
        // A CASE written without an operand has no first parameter, which the binder bound as NULL.
        if (function instanceof CaseFunction && getColumn() instanceof SqlFormulaColumn && ((SqlFormulaColumn) getColumn()).getParameters().get(0) == null) {
            args[0] = CaseFunction.NO_OPERAND;
        }
        Object result = function.evaluate(context == null ? null : new EvalContextAdapter(context), args);
        int type = function.getReturnDataType(null);
        return new Value(result, type == -99 ? firstType : type);
    }
}
