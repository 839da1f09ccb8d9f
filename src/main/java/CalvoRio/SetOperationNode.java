package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.JoinType;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectUnionStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set operation of a decomposed query: both sides run as queries of their own through the
 * connector, under the statement being run, and their rows are combined by the subclass. The
 * result has the left side's columns. Rows compare by value, numbers by numeric value whatever
 * their Java type.
 */
abstract class SetOperationNode extends JoinNode {
	protected final QueryConnector connector;
	protected final SqlSelectUnionStatement union;
	private final QueryContext queryContext;
	private IResultSet left;
	private IResultSet right;
	private Iterator<Object[]> combined;

	SetOperationNode(DataAccessHandle dataAccess, QueryConnector connector, SqlSelectUnionStatement union, JoinType joinType,
			CancellationGuard guard, boolean distinct, QueryContext queryContext) {
		super(null, joinType, guard, distinct, queryContext);
		this.connector = connector;
		this.union = union;
		this.queryContext = queryContext;
	}

	/**
	 * Combines the rows of the two sides.
	 */
	protected abstract List<Object[]> combine(List<Object[]> leftRows, List<Object[]> rightRows);

	@Override
	protected ColumnInfo[] openNode() throws Exception {
		left = runSide(union.getLeft());
		right = runSide(union.getRight());
		combined = combine(readAll(left), readAll(right)).iterator();
		return left.getMetadata();
	}

	@Override
	protected Object[] readRow() throws Exception {
		return combined.hasNext() ? combined.next() : null;
	}

	@Override
	protected void closeNode() throws Exception {
		try {
			if (left != null) {
				left.close();
			}
		} finally {
			if (right != null) {
				right.close();
			}
		}
	}

	private IResultSet runSide(SqlQueryStatement side) throws Exception {
		QueryDefinition parent = queryContext.getDefinition();
		QueryDefinition definition = connector.createDefinition(parent, new SqlParser(side), parent.getQueryParameters(), null);
		return connector.execute(definition, 0, true);
	}

	private static List<Object[]> readAll(IResultSet rs) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		int count = rs.getMetadata().length;
		while (rs.next()) {
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++) {
				row[i] = rs.getValue(i);
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The row as a comparable key: numbers become BigDecimals without trailing zeros, so 1, 1L and
	 * 1.0 are the same value.
	 */
	static List<Object> key(Object[] row) {
		List<Object> key = new ArrayList<Object>(row.length);
		for (Object value : row) {
			key.add(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value);
		}
		return key;
	}
}
