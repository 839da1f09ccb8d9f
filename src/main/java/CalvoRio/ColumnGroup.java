package CalvoRio;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The column nodes bound under one qualified name. Nodes are kept in order of bind level, then
 * sort key, so the nodes of the outermost statement and the earliest select items come first.
 */
public class ColumnGroup {
    private final List<ColumnRef> columns = new ArrayList<ColumnRef>();
    private final IdentityHashMap<ColumnRef, long[]> keys = new IdentityHashMap<ColumnRef, long[]>();

    /**
     * Inserts the node after every node of a lower or equal level and sort key, and makes this
     * group the node's group.
     */
    public void add(int level, int sortKey, ColumnRef node) {
        int pos = 0;
        while (pos < columns.size() && isBefore(keys.get(columns.get(pos)), level, sortKey)) {
            pos++;
        }
        columns.add(pos, node);
        keys.put(node, new long[] { level, sortKey });
        node.setGroup(this);
    }

    private static boolean isBefore(long[] key, int level, int sortKey) {
        return key == null || key[0] < level || key[0] == level && key[1] <= sortKey;
    }

    /**
     * The nodes in order. Removing a node from this list takes it out of the group.
     */
    public List<ColumnRef> getColumns() {
        return columns;
    }

    /**
     * True when the resolved nodes of the group come from more than one table, so the name alone
     * cannot tell which one is meant.
     */
    public boolean isAmbiguous() {
        ColumnRef first = null;
        for (ColumnRef node : columns) {
            if (node.isUnresolved() || node.getTable() == null) {
                continue;
            }
            if (first == null) {
                first = node;
            } else if (first.getTable() != node.getTable()
                    && !StringUtil2.areEqual(first.getTable().getAlias(), node.getTable().getAlias(), true)) {
                return true;
            }
        }
        return false;
    }
}
