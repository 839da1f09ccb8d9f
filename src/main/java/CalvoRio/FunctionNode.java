package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;

import java.util.List;

/**
 * A function call in a bound statement. Its arguments are its children, in order; the node yields
 * one column named by the call's alias.
 */
public abstract class FunctionNode extends ColumnNode {
    private final SqlColumn column;
    private final String functionName;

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

    public String getFunctionName() {
        return functionName;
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
