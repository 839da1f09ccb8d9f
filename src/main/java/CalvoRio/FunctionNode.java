package CalvoRio;

import cdata.sql.MetaInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

import java.sql.Types;
import java.util.List;

/**
 * A function call in a bound statement. Its arguments are its children, in order; the node yields
 * one column named by the call's alias.
 */
public abstract class FunctionNode extends ColumnNode {
    private final SqlColumn column;
    private final String functionName;
    private MetaInfo metaInfo;

    /**
     * @param column the call as parsed, or null for a call the binder builds itself
     * @param functionName the name of the function
     */
    protected FunctionNode(SqlColumn column, String functionName, FilterNode parent) {
        super(column == null || !column.hasAlias() ? functionName : column.getAlias(), ColumnNode.DEFAULT_TABLE, parent, true);
        this.column = column;
        this.functionName = functionName;
    }

    public SqlColumn getColumn() {
        return column;
    }

    /**
     * The call as parsed when it is a formula (a function call with its OVER clause), else null.
     */
    public SqlFormulaColumn getFormula() {
        return column instanceof SqlFormulaColumn ? (SqlFormulaColumn) column : null;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * The arguments of the call: the node's children, in order.
     */
    public List<ExpressionNode> getArguments() {
        return getChildren();
    }

    /**
     * Binds the call through bindMetaInfo and keeps the metadata it gives for the evaluations.
     */
    @Override
    public void bind(QueryContext ctx) throws Exception {
        metaInfo = bindMetaInfo(ctx);
    }

    /**
     * Binds the arguments; a function with metadata of its own returns it.
     */
    protected MetaInfo bindMetaInfo(QueryContext queryContext) throws Exception {
        super.bind(queryContext);
        return null;
    }

    /**
     * The call's value for the row, from evaluateValue; a value that is not a single Value (such
     * as a window's state) is given as an object value.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        NodeValue value = evaluateValue(row, metaInfo);
        return value == null || value instanceof Value ? (Value) value : new Value(value.getValue(), Types.OTHER);
    }

    /**
     * The call's value for the row; by default the node's expression evaluated.
     */
    protected NodeValue evaluateValue(RowBuffer row, MetaInfo metaInfo) throws Exception {
        return super.evaluate(row);
    }

    @Override
    public NodeValue getAllValues(RowBuffer row) throws Exception {
        return evaluateAll(row, metaInfo);
    }

    /**
     * The call over every value its arguments give for the row; by default as evaluateValue.
     */
    protected NodeValue evaluateAll(RowBuffer row, MetaInfo metaInfo) throws Exception {
        return evaluateValue(row, metaInfo);
    }

    @Override
    public SqlExpression getExpression() {
        return column;
    }

    @Override
    protected String getEquivalenceKey() {
        return functionName;
    }

    /**
     * The call as text: the name and the described arguments, such as COUNT(*) or SUM(t.a).
     */
    @Override
    public String describeClause() {
        StringBuilder text = new StringBuilder(functionName == null ? "" : functionName).append("(");
        List<ExpressionNode> args = getChildren();
        if (args != null) {
            for (int i = 0; i < args.size(); i++) {
                text.append(i == 0 ? "" : ", ").append(args.get(i).describeClause());
            }
        }
        return text.append(")").toString();
    }
}
