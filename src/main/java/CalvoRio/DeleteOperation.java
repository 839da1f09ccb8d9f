/*
 * Plans how a SQL DELETE runs as a query write operation. It emits the DELETE keyword and picks
 * the optimization mode and row limit from session options. A DELETE driven by a nested SELECT
 * becomes a SELECT of key columns from the target table, filtered by the subquery's single column.
 * Key columns are resolved once through the context's ColumnResolver and cached.
 * hasMatchingColumns compares them with the subquery's columns to decide whether key-less
 * optimization applies, and a subquery over a temp table is executed first so its values can be
 * inlined.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.DbOptions;
import cdata.sql.ErrorSource;
import cdata.sql.IDataMetadata;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlDeleteStatement;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

public class DeleteOperation extends QueryWriteOperation {

	public DeleteOperation()
	{
		super();

		// This is only the default mode; getOptimizationMode can replace it per statement.
		this.optimizationMode = DbOptions.DeleteOptimizationBehavior;
	}

	@Override
	protected void appendDeleteKeyword() throws Exception
	{
		super.appendDeleteKeyword();

		// The keyword is written only when the base class asks for it and the parsed operation
		// really is a delete statement.
		if (needsDeleteKeyword) {
			if (operation.getDelete() != null) {
				this.appendKeyword(16, "DELETE");
			}
		}
	}	

	//a delete with a subquery and no matching key columns may be optimized without a key
	@Override
	protected int getOptimizationMode() throws Exception
	{
		// Both a nested select and the AllowOptimizeDeletesWithoutKey option (default false) are
		// needed. If the subquery selects any key column, the base class mode is used instead;
		// otherwise a bulk delete gets 1 and any other delete gets 2.
		if (this.hasSubquery() && this.session.getOption(DbOptions.AllowOptimizeDeletesWithoutKey, false)) {

			if (!this.hasMatchingColumns()) {
				return (isBulkDelete()? 1 : 2);
			} 
		}

		return super.getOptimizationMode();
	}

	//no row limit for a delete without criteria when deleting all rows is supported
	@Override
	protected int getRowLimit(IDataMetadata metadata, SqlStatement stmt) throws Exception
	{
		// With no WHERE clause and SupportDeleteAll enabled, 0 is returned; in every other case
		// the base class decides the limit.
		if (this.operation.getStatement().getCriteria() == null && this.session.getOption(DbOptions.SupportDeleteAll, false)) {
			return 0;
		}

		return super.getRowLimit(metadata, stmt);
	}

	//for delete statements
	@Override
	protected boolean hasSubquery()
	{
		if (this.operation != null && this.operation.getDelete() != null) {
			return (this.operation.getDelete().getSelect() != null);		
		} else {
			return false;
		}
	}

	//for delete statements
	@Override
	protected SqlTable getSubqueryTable()
	{
		if (this.operation != null && this.operation.getDelete() != null) {
			if (this.operation.getDelete().getSelect() != null) {
				return this.operation.getDelete().getSelect().getTable();		
			}
		}

		return null;	
	}

	@Override
	protected StatementWithParams buildSubqueryStatement(SqlCollection<SqlColumn> keyColumns) throws Exception
	{
		SqlQueryStatement subqueryStatement = this.operation.getDelete().getSelect();

		// Without a nested select the base class builds the statement.
		if (subqueryStatement == null) {
			return super.buildSubqueryStatement(keyColumns);
		}

		//clone it for modifications
		subqueryStatement = (SqlQueryStatement)subqueryStatement.clone();

		SqlCollection<SqlColumn> columns = subqueryStatement.getColumns();
		// Exactly one selected column is required. For example, a subquery "SELECT Id FROM S"
		// yields "SELECT <keys> FROM <table> WHERE Id IN (SELECT Id FROM S)". A subquery with zero
		// or two or more columns goes to the error branch.
		if ((columns != null) && (columns.size() == 1)) {

			SqlColumn column = columns.get(0);
			String columnName = (column.hasAlias() ? column.getAlias() : column.getColumnName());

			SqlExpression expr = new SqlSubQueryExpression(subqueryStatement);
			// When the subquery stays inline, its SQL keeps referring to the operation's
			// parameters, so they are passed along unchanged.
			QueryParameterCollection params = this.parameters;

			//if it is a query on a temporary table, read its values into the statement
			if (SqlUtilities.isTempTable(subqueryStatement.getTable().getName())) {
				//build a list of values
				SqlCollection<SqlExpression> values = new SqlCollection<SqlExpression>();

				// The subquery runs now, and each row's value becomes a VARCHAR literal whatever
				// its source type. The reader is closed in the finally block even if reading
				// fails.
				ResultReader rdr = this.session.getExecutor().getRowReader(subqueryStatement);
				try {
					int ordinal = rdr.columnIndex(column);
					while (rdr.next()) {

						SqlExpression currValExpr = new SqlValueExpression(new SqlValue(java.sql.Types.VARCHAR, rdr.getValue(ordinal), null));
						values.add(currValExpr);
					}
				} finally {
					rdr.close();
				}

				//if it is zero values, we must build up an expression that is effectively false
				if (values.isEmpty()) {
					// This "1 = 0" criteria matches no rows, so no keys are selected.
					expr = new SqlCriteria(new SqlValueExpression(SqlValueType.NUMBER, "1"), ComparisonType.EQUAL, new SqlValueExpression(SqlValueType.NUMBER, "0"));
				} else {
					SqlExpressionList exprList = new SqlExpressionList(values.toArray(new SqlExpression[values.size()]));
					expr = exprList;
				}

				//no parameters, since we've put the result values into the statement as values
				params = new QueryParameterCollection();
			}

			//if we have not already built a criteria with the above if block, build it here:
			SqlCriteria criteria;
			if (expr instanceof SqlCriteria) {
				criteria = (SqlCriteria)expr;
			} else {
				// The alias is preferred over the column name, and the name is applied to the
				// target table, not to the subquery's table.
				criteria = new SqlCriteria(new SqlGeneralColumn(this.table, columnName), ComparisonType.IN, expr);
			}

			SqlSelectStatement select = new SqlSelectStatement(null);
			select.setColumns(keyColumns);
			select.setTable(this.table);
			select.setCriteria(criteria);

			// The built SQL text is parsed again, so the caller receives a parsed statement paired
			// with the parameters chosen above.
			return new StatementWithParams(SqlParser.Parse(SqlBuilder.createBuilder().build(select)), params);
		} else {

			throw ErrorFactory.create(ErrorSource.STMT, "Delete statement with subquery must have exactly one column in the select statement.");
		}
	}

	@Override
	protected String buildTempTableDelete(SqlCollection<SqlColumn> keyColumns, ColumnInfo[] infos) throws Exception
	{
		SqlCollection<SqlColumn> columnsWithValues = new SqlCollection<SqlColumn>();

		for (ColumnInfo info : infos) {
			// Each result column is named by its alias when one is present, otherwise by its
			// column name.
			String columnName = (StringUtils.isNullOrEmpty(info.getColumnAlias())? info.getColumnName() : info.getColumnAlias());

			SqlGeneralColumn column = new SqlGeneralColumn(columnName);
			columnsWithValues.add(column);
		}

		SqlSelectStatement tempSelect = new SqlSelectStatement(null);

		// The temp table keeps the target's catalog and schema, and its name gets a suffix, e.g.
		// "Orders" becomes "Orders#Temp".
		String tempTableName = this.table.getName() + "#Temp";

		tempSelect.setTable(SqlTable.createBuilder(this.table.getCatalog(), this.table.getSchema(), tempTableName).build());
		tempSelect.setColumns(columnsWithValues);

		SqlDeleteStatement deleteStatement = new SqlDeleteStatement(null);
		deleteStatement.setTable(this.table);
		deleteStatement.setSelect(tempSelect);

		SqlBuilder builder = SqlBuilder.createBuilder();
		builder.setStatement(deleteStatement);
		return builder.build();
	}

	@Override
	protected String buildDeleteSql(SqlCollection<SqlColumn> keyColumns) throws Exception
	{
		// Only "DELETE FROM <table>" is produced, with no WHERE clause.
		String table = SqlBuilder.createBuilder().buildTable(this.table);

		StringBuilder buff = new StringBuilder();
		buff.append("DELETE FROM ").append(table);

		return buff.toString();
	}

	@Override
	protected boolean isBulkDelete()
	{
		// A delete is bulk when BatchOperationMode equals "General" ignoring case, or when the
		// statement mode is exactly "BULK_DELETE".
		return (StringUtils.equalsIgnoreCase("General", this.session.getOption(DbOptions.BatchOperationMode))
						|| StringUtils.equals(this.session.getStatementMode(this.operation.getStatement()), "BULK_DELETE"));
	}

	@Override
	protected int getBatchLimit()
	{
		return this.batchLimit;
	}

	private SqlCollection<SqlColumn> keyColumns;

	@Override
	protected SqlCollection<SqlColumn> getKeyColumns() throws Exception
	{
		// The keys are resolved lazily and cached for the instance's lifetime. If the resolver
		// returns null, resolution runs again on the next call.
		if (this.keyColumns == null) {
			ColumnResolver columnResolver = (ColumnResolver)this.context.get(ColumnResolver.class);

			this.keyColumns = columnResolver.resolve(this.context, resolveTable(), this.getStatementHolder().getStatement());
		}

		return this.keyColumns;
	}

	private boolean hasMatchingColumns() throws Exception
	{
		SqlQueryStatement select = this.operation.getDelete().getSelect();
		// With no select, or no selected columns, or (below) no key columns, there is nothing to
		// match, so the result is false.
		if ((select == null) || (select.getColumns() == null) || (select.getColumns().size() == 0)) {
			return false;
		}

		SqlCollection<SqlColumn> keys = getKeyColumns();
		if ((keys == null) || (keys.size() == 0)) {
			return false;
		}

		//look for any columns having the key column name
		for (int i = 0; i < select.getColumns().size(); i++) {
			SqlColumn col = select.getColumns().get(i);
			// The first subquery column whose name (alias preferred, empty names skipped) equals
			// any key's name ignoring case gives true.
			String colName = (col.hasAlias() ? col.getAlias() : col.getColumnName());

			if (!StringUtils.isNullOrEmpty(colName)) {

				for (int j = 0; j < keys.size(); j++) {
					SqlColumn currentKey = keys.get(j);
					String keyName = (currentKey.hasAlias() ? currentKey.getAlias() : currentKey.getColumnName());

					if (StringUtils.equalsIgnoreCase(colName, keyName)) {
						return true;
					}
				}
			}
		}

		return false;
	}	

}
