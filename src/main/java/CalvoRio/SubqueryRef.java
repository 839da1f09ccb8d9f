package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A column of an enclosing statement that a subquery refers to: the subquery's node for it and
 * the outer table it comes from. The subquery nodes (EXISTS, IN lists, derived tables) hold these
 * as their children, so the enclosing statement can bind them.
 */
public class SubqueryRef extends ExpressionNode {
    private final ColumnRef columnRef;
    private final SqlTable table;

    public SubqueryRef(ColumnRef columnRef, SqlTable table) {
        super(null, false);
        this.columnRef = columnRef;
        this.table = table;
    }

    public ColumnRef getColumnRef() {
        return columnRef;
    }

    /**
     * The outer table the column belongs to.
     */
    public SqlTable getTable() {
        return table;
    }

    @Override
    public String getName() {
        return columnRef.getName();
    }

    @Override
    public String describeClause() {
        return columnRef.describeClause();
    }
}
