package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlValueExpression;

/**
 * The name the planner and the subquery nodes use for NullValueColumn: a value column placed in
 * the default table, whose alias table can be set.
 */
public class AliasedTableExpression extends NullValueColumn {
    public AliasedTableExpression(SqlValueExpression imp, FilterNode filterNode, String impDefaultName) {
        super(imp, filterNode, impDefaultName);
    }

    protected AliasedTableExpression(SqlExpression imp, FilterNode filterNode, String impDefaultName, String alias) {
        super(imp, filterNode, impDefaultName, alias);
    }
}
