package CalvoRio;

import cdata.sql.JoinType;
import cdata.sql.SqlSelectUnionStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * UNION and UNION ALL of a decomposed query: the left rows, then the right rows. UNION keeps one
 * of each set of equal rows, UNION ALL keeps them all.
 */
public class UnionNode extends SetOperationNode {
	public UnionNode(DataAccessHandle dataAccess, QueryConnector connector, SqlSelectUnionStatement union, JoinType joinType,
			CancellationGuard guard, boolean distinct, QueryContext queryContext) {
		super(dataAccess, connector, union, joinType, guard, distinct, queryContext);
	}

	@Override
	protected List<Object[]> combine(List<Object[]> leftRows, List<Object[]> rightRows) {
		boolean all = union.getUnionType() == SqlSelectUnionStatement.UnionType.UNION_ALL;
		List<Object[]> rows = new ArrayList<Object[]>();
		HashSet<List<Object>> seen = new HashSet<List<Object>>();
		for (List<Object[]> side : List.of(leftRows, rightRows)) {
			for (Object[] row : side) {
				if (all || seen.add(key(row))) {
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
