/*
 * Keeps each left row whose key also occurs among the right rows' keys, once per key and in left
 * order; the right keys are put into a hash set first.
 */
package CalvoRio;

import cdata.sql.JoinType;
import cdata.sql.SqlSelectUnionStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * INTERSECT of a decomposed query: each distinct left row that also is a right row, in left
 * order.
 */
public class IntersectNode extends SetOperationNode {
	public IntersectNode(DataAccessHandle dataAccess, QueryConnector connector, SqlSelectUnionStatement union, JoinType joinType,
			CancellationGuard guard, boolean distinct, QueryContext queryContext) {
		super(dataAccess, connector, union, joinType, guard, distinct, queryContext);
	}

	@Override
	protected List<Object[]> combine(List<Object[]> leftRows, List<Object[]> rightRows) {
		HashSet<List<Object>> other = new HashSet<List<Object>>();
		for (Object[] row : rightRows) {
			other.add(key(row));
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		HashSet<List<Object>> seen = new HashSet<List<Object>>();
		for (Object[] row : leftRows) {
			List<Object> k = key(row);
			// seen.add is false for a key already kept, so left rows [1], [1], [2] against right
			// [1] yield a single [1].
			if (other.contains(k) && seen.add(k)) {
				rows.add(row);
			}
		}
		return rows;
	}
}
