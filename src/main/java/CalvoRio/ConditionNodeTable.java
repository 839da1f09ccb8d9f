/*
 * A tree node that stands for a table defined by an SQL condition. The constructor registers the
 * condition with the base node and keeps its own reference for getCondition, and subclasses build
 * the matching join.
 */
package CalvoRio;

import cdata.sql.MetaInfo;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlJoin;
import java.sql.Types;

public abstract class ConditionNodeTable extends TreeNodeBase implements FilterNode, JoinCondition {
    SqlConditionNode condition;

    public ConditionNodeTable(final String name, final FilterNode parent, final SqlConditionNode condition) {
        super(name, parent);
        this.setConditionNode(condition);
        this.condition = condition;
    }

    /**
     * Describes the node as one column whose label and name are the display name, with null
     * replaced by an empty string, tagged with the node's table name and alias.
     */
    @Override
    protected MetaInfo createMetaInfo(final int idx, final int size) {
        String s = this.getDisplayName();
        s = ((s == null) ? "" : s);
        return new MetaInfo(idx, "", "", s, s, this.getTableName(), this.getTableAlias(), Types.BOOLEAN, 0, 1, 0, 0, false, false, false, true, true, false, false, null,
                null, null);
    }

    @Override
    public SqlConditionNode getCondition() {
        return this.condition;
    }

    @Override
    public abstract SqlJoin createJoin();
}
