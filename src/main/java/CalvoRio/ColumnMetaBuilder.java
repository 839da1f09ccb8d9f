/*
 * Builds MetaInfo descriptions of a parsed statement's result columns. Each column is handed to a
 * ColumnResolver, whose walkColumn calls back into a ColumnMetaCollector for each resolved column.
 * The collector appends one entry per callback and numbers it by its position in the list, so one
 * column passed in may yield several entries. Table and column aliases come from the SQL column
 * when it has them and otherwise fall back to the resolved ColumnInfo names. The collector's error
 * callback does nothing and adds no entry.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataConnection;
import cdata.sql.InfoUtilities;
import cdata.sql.MetaInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.List;

public final class ColumnMetaBuilder {
	private ColumnResolver delegate;

	public ColumnMetaBuilder(ColumnResolver resolver) {
		this.delegate = resolver;
	}

	public ColumnMetaBuilder(IDataConnection stream, SqlStatement statement) {
		this.delegate = new ColumnResolver(stream, statement);
	}

	public SqlStatement getStatement() {
		return this.delegate.getStatement();
	}

	/**
	 * One collector is shared across all select-list columns, so ordinals run on over the whole
	 * statement: if the first column yields three entries, the second column's first entry gets
	 * ordinal 3.
	 */
	public List<MetaInfo> getAllMetaInfos() throws Exception {
		SqlCollection columns = this.getStatement().getColumns();
		ColumnMetaCollector collector = new ColumnMetaCollector();
		for (int i = 0; i < columns.size(); ++i) {
			this.delegate.walkColumn((SqlColumn) columns.get(i), collector);
		}

		return collector.metaInfos;
	}

	public List<MetaInfo> getMetaInfos(SqlColumn column) throws Exception {
		ColumnMetaCollector collector = new ColumnMetaCollector();
		this.delegate.walkColumn(column, collector);
		return collector.metaInfos;
	}

	/**
	 * Returns only the first entry the column produces, or null when the walk produced no
	 * visitColumn callback.
	 */
	public MetaInfo getMetaInfo(SqlColumn column) throws Exception {
		ColumnMetaCollector collector = new ColumnMetaCollector();
		this.delegate.walkColumn(column, collector);
		return collector.metaInfos.size() > 0 ? collector.metaInfos.get(0) : null;
	}

	class ColumnMetaCollector implements ColumnVisitor {
		public final List<MetaInfo> metaInfos = new ArrayList<MetaInfo>();

		@Override
		public void visitColumn(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, ColumnInfo info) {
			MetaInfo metaInfo;
			// For a wildcard, the table alias comes from the visited table only when the wildcard
			// is qualified, as in t.*. Otherwise createMetaInfo falls back to the ColumnInfo table
			// name, and the column name always comes from ColumnInfo.
			if (column instanceof SqlWildcardColumn) {
				if (column.getTable() == null) {
					metaInfo = this.createMetaInfo(this.metaInfos.size(), info, null, null);
				} else {
					metaInfo = this.createMetaInfo(this.metaInfos.size(), info, table.getAlias(), null);
				}
			} else if (column instanceof SqlGeneralColumn) {
				String db = null;
				if (table != null) {
					// When the table sits inside a nested join, the join's alias is used rather
					// than the table's own.
					if (table.getNestedJoin() == null) {
						db = table.getAlias();
					} else {
						db = table.getNestedJoin().getAlias();
					}
				}

				metaInfo = this.createMetaInfo(this.metaInfos.size(), info, db, column.getAlias());
			} else {
				metaInfo = this.createMetaInfo(this.metaInfos.size(), info, null, column.getAlias());
			}

			this.metaInfos.add(metaInfo);
		}

		@Override
		public void visitColumnError(ColumnMetaBuilder builder, SqlTable table, SqlColumn column, EvaluationException error, boolean[] handled) {
		}

		/**
		 * Null aliases fall back to the ColumnInfo table and column names, while the unaliased
		 * names are always passed as they are, so MetaInfo holds both forms.
		 */
		private MetaInfo createMetaInfo(int ordinal, ColumnInfo info, String tableAlias, String columnAlias) {
			if (tableAlias == null) {
				tableAlias = info.getTableName();
			}

			if (columnAlias == null) {
				columnAlias = info.getColumnName();
			}

			return new MetaInfo(ordinal, info.getCatalogName(), info.getSchemaName(), info.getTableName(), tableAlias,
					info.getColumnName(), columnAlias, info.getDataType(), info.getBinaryDataType(),
					info.getColumnSize(), info.getPrecision(), info.getScale(), info.getIsDbGenerated(),
					info.getIsOwnedByDB(), info.getIsHidden(), info.getIsNullable(), info.getIsReadonly(),
					info.getIsKey(), info.getIsAutoIncrement(), info.getDescription(), info.getReference(),
					InfoUtilities.cloneExtraInfo(info));
		}
	}
}
