package CalvoRio;

import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlExpression;

/**
 * A constant item of a select list, such as 1 AS one. Its value does not depend on the rows.
 */
public class ConstantNode extends ColumnNode {
    private final SqlConstantColumn column;

    public ConstantNode(SqlConstantColumn column, FilterNode parent, String alias) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent);
        this.column = column;
    }

    @Override
    public SqlExpression getExpression() {
        return column.getExpr() != null ? column.getExpr() : column;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }
}
