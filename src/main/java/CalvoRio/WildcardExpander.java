/*
 * Replaces '*' and 'table.*' columns in a SELECT list with explicit columns where it can.
 * expandStatement recurses into union operands, lets SelectStatementRewriter modify the columns,
 * then rebuilds the column list. It defers to ExpressionWalker.keepsWildcard on whether a table's
 * wildcard stays. expandWildcard turns one qualified wildcard into columns, taken either from a
 * nested query's select list or, when expandTables is set and metadata is present, from the source
 * table's column metadata minus pseudo columns.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.IDataMetadata;
import cdata.sql.ISqlElement;
import cdata.sql.ISqlElementComparable;
import cdata.sql.ITableMatch;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlWildcardColumn;

import java.util.HashMap;
import java.util.List;

final class WildcardExpander extends SqlRewriter {
	/**
	 * When false, wildcards over source tables are kept rather than expanded from metadata, and
	 * the table list is loaded only on demand for unqualified wildcards.
	 */
	private final boolean expandTables;
	private static final ITableMatch nameMatcher = new TableMatcher(false);

	public WildcardExpander(SqlRewriter sqlRewriter, List<Exception> errors) {
		this(sqlRewriter, errors, false);
	}

	public WildcardExpander(SqlRewriter sqlRewriter, List<Exception> errors, boolean expandTables) {
		super(sqlRewriter, errors);
		this.expandTables = expandTables;
	}

	private void expandWildcard(SqlWildcardColumn wc, SqlCollection<SqlColumn> result, IDataMetadata dataMetadata, SqlCollection<SqlTable> tables) throws Exception {
		// Nothing is added to result here, so this wildcard does not appear in the rebuilt list.
		if (wc.getTable() == null)
			// Cannot expand without table
			return;
		if (wc.getTable().isNestedQueryTable() && !wc.getTable().getQuery().isAsteriskQuery()) {

			// The columns of the nested table
			SqlCollection nestedCols = wc.getTable().getQuery().getColumns();

			// Make list of duplicate aliases
			SqlCollection nestedDups = new SqlCollection();
			SqlUtilities.fetchElement(nestedCols, nestedDups, new DistinctAliasComparator());

			// If there are duplicates, report ambiguous
			if (nestedDups.size() > 0) {
				throw ErrorFactory.createException( //
						new ErrorRecord.Builder().withCode(0).withSource(ErrorSource.SQL).withMessage("Column '{0}' is ambiguous.", ((SqlColumn) nestedDups.get(0)).getAlias())
								.withProperty("exception.code", "Column Ambiguous Exception").build());
			}

			for (int i = 0; i < nestedCols.size(); i++) {

				// Enumerate the columns in the nested table
				SqlColumn col = (SqlColumn) nestedCols.get(i);

				// Construct column with full qualifier
				SqlGeneralColumn c = new SqlGeneralColumn(wc.getTable(), col.getAlias());
				result.add(c);
			}
			return;
		}
		if (!wc.getTable().isSourceTable() || dataMetadata == null || !expandTables) {
			result.add(wc);
			return;
		}
		// Table to expand
		SqlTable table = wc.getTable();

		for (int i = 0; tables != null && i < tables.size(); i++) {
			SqlTable otherTable = tables.get(i);

			// Use the table with the same alias from complete table list
			if (StringUtil2.sameName(table.getAlias(), otherTable.getAlias())) {

				table = otherTable;
				break;
			}
		}
		// Metadata is read for the matched table, but each produced column still points at the
		// wildcard's own table, so the query's alias is kept. Callers that pass null for tables
		// get the wildcard's table as is.
		ColumnInfo[] cis = dataMetadata.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName());
		for (int i = 0; i < cis.length; i++) {
			// Columns whose IsPseudoColumn extra info reads true are left out; a missing value
			// counts as false.
			if (StringUtil2.toBoolean(cis[i].getExtraInfo("IsPseudoColumn"), false))
				continue;
			result.add(new SqlGeneralColumn(wc.getTable(), cis[i].getColumnName()));
		}
	}

	@Override
	public void expandStatement(SqlStatement query, IDataMetadata dataMetadata, RewriteContext walker) throws Exception {

		// If this is a union statement then recursively do the join operands
		if (query instanceof SqlSelectUnionStatement) {
			expandStatement(((SqlSelectUnionStatement) query).getLeft(), dataMetadata, walker);
			expandStatement(((SqlSelectUnionStatement) query).getRight(), dataMetadata, walker);
			return;
		}
		// Column modification runs before the pivot and asterisk checks, so it applies even when
		// nothing is expanded.
		SelectStatementRewriter modifier = new SelectStatementRewriter(this, errors, dataMetadata, walker);

		modifier.modifyColumns(query);

		SqlSelectStatement select = (SqlSelectStatement) query;

		if (query.getTable() != null && query.getTable().getPivot() != null) {
			// Do not expand this query
			return;
		}
		// Nothing to expand if the query contains no wildcard
		if (!select.isAsteriskQuery())
			return;

		SqlCollection tables = null;

		if (expandTables) {
			tables = SqlUtilities.getTables(query, nameMatcher);
		}
		SqlCollection cols = query.getColumns();
		int count = cols.size();
		SqlCollection newcols = new SqlCollection();

		// The loop has no increment clause. Every branch advances i itself, so any new branch must
		// do the same or the loop never ends.
		for (int i = 0; i < count;) {
			SqlColumn column = (SqlColumn) cols.get(i);
			if (!(column instanceof SqlWildcardColumn)) {
				i++;
				newcols.add(column);
				continue;
			}
			if (column.getTable() == null) {
				// if there is no table for ASTERISK column we need to add table information
				// If tables have not yet been loaded, then load them now
				if (null == tables)
					tables = SqlUtilities.getTables(query, nameMatcher);
				int tableCount = tables.size();
				if (tableCount == 0) {
					newcols.add(column);
				} else {
					// Don't know which tables to expand so assume everything
					for (int j = 0; j < tableCount; j++) {
						SqlTable table = (SqlTable) tables.get(j);
						SqlWildcardColumn tempColumn = new SqlWildcardColumn(table);

						// If the walker does not keep this table's wildcard, the qualified
						// wildcard is expanded at once. null is passed for tables because this
						// table already came from the full list.
						if (!ExpressionWalker.keepsWildcard(table.getName(), walker)) {
							expandWildcard(tempColumn, newcols, dataMetadata, null);
							continue;
						}

						// Example: SELECT * FROM a keeps a bare '*', while SELECT * FROM a, b
						// becomes a.*, b.* when both wildcards are kept.
						if (1 == tableCount) {
							// If there was only one table specified, then no need for
							// tablename prefix
							tempColumn = new SqlWildcardColumn();
							newcols.add(tempColumn);
						} else {
							newcols.add(tempColumn);
						}
					}
				}
				i++;
				continue;
			}
			if (ExpressionWalker.keepsWildcard(column.getTableName(), walker)) {
				i++;
				newcols.add(column);
				continue;
			}
			expandWildcard((SqlWildcardColumn) column, newcols, dataMetadata, tables);
			i++;
		}

		// Replace columns in statement
		select.setColumns(newcols);
	}

	class DistinctAliasComparator<T extends SqlColumn> implements ISqlElementComparable {
		private HashMap<String, String> seenAliases = new HashMap<String, String>();

		/**
		 * Returns 0 only for the second and later columns sharing an alias, and -1 otherwise. Null
		 * columns and null aliases are never recorded. The map lives in the instance, so each
		 * check needs a fresh comparator.
		 */
		public int compareAlias(T objectA) {
			if (null == objectA)
				return -1;
			if (null == objectA.getAlias())
				return -1;
			if (seenAliases.containsKey(objectA.getAlias()))
				return 0;
			seenAliases.put(objectA.getAlias(), objectA.getAlias());
			return -1;
		}

		@Override
		public int compareTo(ISqlElement objectA) {
			return compareAlias((T) objectA);
		}
	}
}
