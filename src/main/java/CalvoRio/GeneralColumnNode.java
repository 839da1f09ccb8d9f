package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

/**
 * A plain column of a source table, as written in the statement (t.a, a, t.* or *), or a column
 * listed from a table's metadata when a star is expanded.
 */
public class GeneralColumnNode extends ColumnNode {
    private final SqlColumn column;

    public GeneralColumnNode(SqlColumn column, FilterNode parent, SqlTable table) {
        super(column instanceof SqlWildcardColumn ? "*" : column.getColumnName(), table, parent);
        this.column = column;
    }

    public GeneralColumnNode(String name, SqlTable table) {
        super(name, table, null);
        this.column = null;
    }

    protected GeneralColumnNode(GeneralColumnNode source) {
        super(source);
        this.column = source.column;
    }

    @Override
    protected ColumnNode copy() throws Exception {
        return new GeneralColumnNode(this);
    }

    @Override
    public SqlExpression getExpression() {
        return column;
    }

    /**
     * The name as written: qualified when the statement qualified it.
     */
    @Override
    public String describeClause() {
        if (column != null && column.getTable() != null && !"*".equals(getName())) {
            return column.getTable().getAlias() + "." + getName();
        }
        return getName() == null ? "" : getName();
    }
}
