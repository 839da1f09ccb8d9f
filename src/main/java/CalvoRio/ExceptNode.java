/*
 * Computes EXCEPT by collecting the right rows' keys into a hash set and keeping each left row
 * whose key is not yet in it.
 */
package CalvoRio;

import cdata.sql.JoinType;
import cdata.sql.SqlSelectUnionStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * EXCEPT of a decomposed query: each distinct left row that is no right row, in left order.
 */
public class ExceptNode extends SetOperationNode {
	public ExceptNode(DataAccessHandle dataAccess, QueryConnector connector, SqlSelectUnionStatement union, JoinType joinType,
			CancellationGuard guard, boolean distinct, QueryContext queryContext) {
		super(dataAccess, connector, union, joinType, guard, distinct, queryContext);
	}

	@Override
	protected List<Object[]> combine(List<Object[]> leftRows, List<Object[]> rightRows) {
		HashSet<List<Object>> removed = new HashSet<List<Object>>();
		for (Object[] row : rightRows) {
			removed.add(key(row));
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] row : leftRows) {
			// add returns false for a key already present, from the right side or an earlier left
			// row, so left duplicates drop too: left [1,1,2], right [2] gives [1].
			if (removed.add(key(row))) {
				rows.add(row);
			}
		}
		return rows;
	}
}
