/*
 * Resolves the columns that a parsed SQL statement reads and produces by walking its select list
 * and criteria tree, passing each resolved column's metadata to a ColumnVisitor and each leaf
 * criterion to a CriteriaVisitor. Table references are gathered from the FROM, JOIN, WITH and
 * CROSS APPLY parts into a lazily built TableList. Each table's columns come from a sub-query, a
 * nested join, a table-valued function, cross-apply definitions, or the metadata service or
 * connection. Sub-queries are resolved by child resolvers from createChild, which share the
 * metadata cache, and children made for IN and EXISTS sub-queries link back to their parent so
 * outer aliases resolve. Name lookups go through NameMatchList, whose matching mode comes from the
 * option flags.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.ICoreTypeConverter;
import cdata.sql.IDataConnection;
import cdata.sql.IDataMetadata;
import cdata.sql.IFunction;
import cdata.sql.IValueComparer;
import cdata.sql.IValueConverter;
import cdata.sql.InfoUtilities;
import cdata.sql.MetaInfo;
import cdata.sql.PIVOTType;
import cdata.sql.ResultDataType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionExists;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlCrossApply;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlPIVOT;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;
import cdata.sql.UnsignedDataTypes;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class ColumnResolver {
	/**
	 * Cast to ConnectionContext for type resolution and column fetching, and to ConnectionSettings
	 * for the formula context, so it must implement both types on those paths.
	 */
	private IDataConnection connection;
	/**
	 * When set, column metadata is read from this service instead of the connection; createChild
	 * does not copy it, so child resolvers fetch through the connection.
	 */
	private IDataMetadata metadata;
	private SqlStatement statement;
	/**
	 * Bit set of OptionFlags, also handed to every TableList and ColumnList, where the
	 * CACHE_ENABLED bit selects the name-matching mode.
	 */
	private int flags;
	private ColumnVisitor visitor;
	private CriteriaVisitor criteriaHandler;

	private ColumnMetaBuilder queryResolver;
	private FormulaEvaluationContext formulaContext;
	/**
	 * Enclosing resolver, set only for IN and EXISTS sub-query children; findTable climbs this
	 * chain to resolve aliases of outer queries.
	 */
	private ColumnResolver parent;
	/**
	 * Shared by reference with every child from createChild, so a table's columns are fetched once
	 * for the whole resolver tree.
	 */
	private MetadataCache cache;
	/**
	 * Built on first use by getTableList and cleared by setStatement.
	 */
	private TableList tables;

	/**
	 * Bit values combined with bitwise OR, e.g. CACHE_ENABLED | CASE_INSENSITIVE_NAMES gives 0x05.
	 */
	public static class OptionFlags {
		public static final int CACHE_ENABLED = 0x01;
		public static final int CACHE_DISABLED = 0x02;
		public static final int CASE_INSENSITIVE_NAMES = 0x04;
	}

	public ColumnResolver(IDataConnection connection, SqlStatement statement) {
		this.connection = connection;
		this.statement = statement;
		this.cache = new MetadataCache();
		this.flags = 0;
	}

	public ColumnResolver() {
		this.cache = new MetadataCache();
		this.flags = 0;
	}

	public void setFlags(int flags) {
		// The cache is only switched on here, never off, and the switch matters only before the
		// cache's first put, because the entry list fixes its matching mode when it is created.
		this.flags = flags;

		// Enable the cache if a flag is set.
		if (((this.flags & OptionFlags.CACHE_ENABLED) > 0))
			this.cache.setEnabled(true);
	}

	/**
	 * The key columns of the table, read from the IDataMetadata service of the context (for the
	 * key-based writes of QueryWriteOperation).
	 */
	public SqlCollection<SqlColumn> resolve(java.util.Map<Class<?>, Object> ctx, SqlTable table, SqlStatement stmt) throws Exception {
		SqlCollection<SqlColumn> keys = new SqlCollection<SqlColumn>();
		// The context map is keyed by service interface; with no IDataMetadata entry, or a null
		// column array, the result is an empty key list rather than an error.
		IDataMetadata meta = (IDataMetadata) ctx.get(IDataMetadata.class);
		ColumnInfo[] infos = (meta == null) ? null : meta.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName());
		for (int i = 0; infos != null && i < infos.length; i++) {
			if (infos[i].getIsKey())
				keys.add(new SqlGeneralColumn(infos[i].getColumnName()));
		}
		return keys;
	}

	/**
	 * For a resolver made without a connection, such as the one the engine hands to ResultRewriter.
	 */
	public void setConnection(IDataConnection connection) {
		this.connection = connection;
	}

	public void setMetadata(IDataMetadata metadata) {
		this.metadata = metadata;
	}

	public SqlStatement getStatement() {
		return this.statement;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
		// A fresh cache and a null table list make the next lookup rebuild both for the new
		// statement.
		this.cache = new MetadataCache();
		this.tables = null;
	}

	public void setVisitor(ColumnVisitor visitor) {
		this.visitor = visitor;
	}

	public void setCriteriaHandler(CriteriaVisitor criteriaHandler) {
		this.criteriaHandler = criteriaHandler;
	}

	/**
	 * Columns are visited only when a column visitor is set, but the criteria tree is walked
	 * either way, so a criteria handler is needed whenever the statement has criteria.
	 */
	public void walk() throws Exception {
		// Check the column list.
		if (visitor != null) {
			SqlCollection<SqlColumn> columns = statement.getColumns();
			for (int i = 0; i < columns.size(); i++)
				walkColumn(columns.get(i), visitor);
		}

		// Check the criteria list.
		if (statement.getCriteria() != null)
			walkCriteria(statement.getCriteria(), visitor, criteriaHandler);
	}

	public void walkCriteria(SqlExpression expr, ColumnVisitor columnVisitor, CriteriaVisitor criteriaVisitor) throws Exception {
		// This is a criteria condition list.
		if (expr instanceof SqlCondition) {
			// Both operands of a compound condition are walked, left before right, down to the
			// leaf criteria.
			walkCriteria(((SqlCondition) expr).getLeft(), columnVisitor, criteriaVisitor);
			walkCriteria(((SqlCondition) expr).getRight(), columnVisitor, criteriaVisitor);
		} else if (expr instanceof SqlConditionNot) {
			walkCriteria(((SqlConditionNot) expr).getCondition(), columnVisitor, criteriaVisitor);
		} else if (expr instanceof SqlConditionInSelect) {
			// The IN sub-query is walked by a child whose parent is this resolver, so a
			// select-list column qualified by an outer alias is found by findTable climbing to
			// this resolver's tables.
			SqlQueryStatement query = ((SqlConditionInSelect) expr).getRightQuery();

			// Walk through the sub-query.
			ColumnResolver resolver = createChild();
			resolver.statement = query;
			resolver.visitor = columnVisitor;
			resolver.criteriaHandler = criteriaVisitor;
			resolver.parent = this;
			resolver.walk();
		} else if (expr instanceof SqlConditionExists) {
			// EXISTS sub-queries get the same parent-linked child walk as IN sub-queries.
			SqlQueryStatement query = ((SqlConditionExists) expr).getSubQuery();

			// Walk through the sub-query.
			ColumnResolver resolver = createChild();
			resolver.statement = query;
			resolver.visitor = columnVisitor;
			resolver.criteriaHandler = criteriaVisitor;
			resolver.parent = this;
			resolver.walk();
		} else if (expr instanceof SqlCriteria) {
			SqlCriteria criteria = (SqlCriteria) expr;
			// Leaf criteria are not inspected here; the visitor receives them with this resolver's
			// ColumnMetaBuilder to resolve their columns itself.
			criteriaVisitor.visit(getQueryResolver(), criteria);
		} else {
			// Any other expression type ends the walk with an error.
			throw ErrorFactory.create(ErrorSource.CORE, "Not supported.");
		}
	}

	public void walkColumn(SqlColumn column, ColumnVisitor columnVisitor) throws Exception {
		if (column instanceof SqlWildcardColumn) {
			SqlTable table = column.getTable();
			// An unqualified * expands every listed table in list order (FROM tables, then JOIN
			// tables, then CROSS APPLY pseudo-tables); passing true lets a dual table use its
			// built-in definition.
			if (table == null) {
				// Process columns in all the tables.
				TableList tables = getTableList();
				for (int i = 0; i < tables.size(); i++) {
					SqlTable t = tables.get(i);

					// Add each column from this table.
					for (ColumnInfo col : buildColumnList(t, true))
						columnVisitor.visit(getQueryResolver(), t, column, col);
				}
			} else {
				// Process columns in a particular table.
				SqlTable t = getTableList().find(table.getAlias());

				// Add each column from this table.
				for (ColumnInfo col : buildColumnList(t, true))
					columnVisitor.visit(getQueryResolver(), t, column, col);
			}
		} else if (column instanceof SqlGeneralColumn) {
			// An unqualified column resolves against the statement's main table, while a qualified
			// one may also match an outer query's alias through the parent chain.
			SqlTable table = findTable((column.getTable() == null) ? null : column.getTable().getAlias());

			// Add this column from the table.
			ColumnInfo col = buildColumnList(table, false).find(column.getColumnName());

			// When the column is missing, the visitor may set handled[0] to accept it; the error
			// is then not thrown, and the visitor is called again below with a null ColumnInfo.
			if (col == null) {
				boolean[] handled = new boolean[] {false};
				DriverException ex = ErrorFactory.create(new ErrorRecord.Builder().withSource(ErrorSource.CORE).withMessage("Unable to find the column '{0}' in the table '{1}'.", column.getColumnName(), table.getFullName()).withProperty("exception.code", "COLUMN_NOT_FOUND").build());
				columnVisitor.visit(getQueryResolver(), table, column, ex, handled);
				if (!handled[0])
					throw ex;
			}
			columnVisitor.visit(getQueryResolver(), table, column, col);
		} else if (column instanceof SqlFormulaColumn || column instanceof SqlConstantColumn || column instanceof SqlOperationColumn || column instanceof SqlDistinctFromColumn) {
			// Computed columns have no table: their type comes from the connection's type resolver
			// evaluated in this resolver's formula context, and unsigned types are mapped to
			// signed ones before the table-less ColumnInfo is built.
			ResultDataType rdt = ((ConnectionContext) connection).getTypeResolver().resolve(column).resolve(getFormulaContext());
			ColumnInfo col = new ColumnInfo(-1, null, null, null, null, column.getColumnName(), column.getAlias(), UnsignedDataTypes.convertToSignedDataType(rdt.DataType), -1, rdt.ColumnSize, rdt.Precision, rdt.Scale, false, false, false, true, true, false, false, null, null, null);
			columnVisitor.visit(getQueryResolver(), null, column, col);
		} else if (column instanceof SqlSubQueryColumn) {
			// Process sub query column
			SqlSubQueryExpression sub = (SqlSubQueryExpression) ((SqlSubQueryColumn) column).getExpr();
			// A scalar sub-query is resolved by a child with no parent link and must yield exactly
			// one result column; a null list or a two-column sub-query raises the error below.
			ColumnResolver child = createChild();
			child.statement = sub.getQuery();
			List<MetaInfo> metainfos = child.getQueryResolver().getAllMetaInfos();
			if (metainfos != null && metainfos.size() == 1) {
				MetaInfo metainfo = metainfos.get(0);
				// The single meta info is cast to ColumnInfo, so the query resolver must return
				// ColumnInfo instances here.
				ColumnInfo ci = (ColumnInfo) metainfo;
				columnVisitor.visit(getQueryResolver(), null, column, ci);
			} else {
				throw ErrorFactory.create(ErrorSource.CORE, "Unable to find the sub query column '{0}' in the table.", new Object[] {column.getColumnName()});
			}
		} else {
			// Column kinds not handled above are rejected.
			throw ErrorFactory.create(ErrorSource.CORE, "Not Support the column type.");
		}
	}

	public void walkStatement(SqlStatement statement, StatementVisitor statementVisitor) throws Exception {
		// Uses none of this resolver's state; the given statement is walked by a new
		// StatementWalker.
		StatementWalker walker = new StatementWalker(statementVisitor);
		walker.walk(statement);
	}

	private static SqlTable resolveCommonTable(SqlCollection<SqlCommonTableExpression> withClause, SqlTable table) {
		// Replaces a plain table whose name equals a CTE name (compared case-sensitively) with a
		// table that carries the CTE's query and keeps the original alias, so later column lookups
		// take the sub-query path. For WITH s AS (SELECT a FROM t) SELECT * FROM s x, table s
		// becomes a query table aliased x. Nested query or join tables, and names without a
		// matching CTE, come back unchanged; the first matching CTE wins.
		if (table == null)
			return null;

		// The table may have been defined using a Common Table Expression.
		if (withClause != null && !table.isNestedQueryTable() && !table.isNestedJoinTable()) {
			for (int i = 0; i < withClause.size(); i++) {
				SqlCommonTableExpression cte = withClause.get(i);
				if (StringUtil2.equalsCaseSensitive(table.getName(), cte.getName())) {
					return SqlTable.createBuilder(cte.getName()).setQuery(cte.getQuery()).setAlias(table.getAlias()).build();
				}
			}
		}
		return table;
	}

	private static void collectCrossApplies(SqlCrossApply crossApplyChain, SqlCollection<SqlTable> result) {
		// Flattens a chain of CROSS APPLY nodes into pseudo-tables, one per node in chain order,
		// each keeping its node so buildColumnList can read its column definitions; recursion
		// stops at the node whose next apply is null.
		SqlTable table = crossApplyChain.getPseudoTable();
		result.add(SqlTable.createBuilder(table.getName()).setAlias(table.getAlias()).setCrossApply(crossApplyChain).build());
		if (crossApplyChain.getCrossApply() != null)
			collectCrossApplies(crossApplyChain.getCrossApply(), result);
	}

	@SuppressWarnings("unchecked")
	private TableList getTableList() throws Exception {
		// The list is built once per statement and reused until setStatement clears it.
		if (tables == null) {
			// Build the full table list.
			tables = new TableList(flags);

			// Find the lowest select statement.
			SqlStatement statement = this.statement;

			// Search through UNION statements.
			while (statement instanceof SqlSelectUnionStatement) {
				// For A UNION B UNION C the loop follows left operands down to A, so only the
				// leftmost SELECT's tables are listed.
				statement = ((SqlSelectUnionStatement) statement).getLeft();
			}

			// A statement that is not a SELECT at the bottom of the union chain raises an error.
			if (!(statement instanceof SqlSelectStatement)) {
				throw ErrorFactory.create(ErrorSource.CORE, "Not Support.");
			} else {
				// Add the primary table list.
				tables.addAll(getSourceTables((SqlSelectStatement) statement));

				// Add the join table list might redefine a Common Table Expression.
				if (statement.isJoinQuery()) {
					// Join tables are resolved against the WITH clause as well, and null join
					// tables are skipped.
					SqlCollection<SqlJoin> joins = ((SqlQueryStatement) statement).getJoins();
					for (int i = 0; i < joins.size(); i++) {
						SqlTable table = joins.get(i).getTable();
						if (table != null)
							tables.add(resolveCommonTable(statement.getWithClause(), table));
					}
				}

				// Check APPLY.
				if (statement.isCrossApply()) {
					// Pseudo-tables from every CROSS APPLY chain are appended after the join
					// tables.
					SqlCollection<SqlTable> sourceTables = ((SqlSelectStatement) statement).getTables();
					SqlCollection<SqlTable> pseudoTables = new SqlCollection<SqlTable>();
					for (int i = 0; i < sourceTables.size(); i++) {
						SqlTable sourceTable = sourceTables.get(i);
						if (sourceTable.hasCrossApply()) {
							collectCrossApplies(sourceTable.getCrossApply(), pseudoTables);
						}
					}
					tables.addAll(pseudoTables);
				}

			}
		}
		return tables;
	}

	@SuppressWarnings("unchecked")
	private SqlCollection<SqlTable> getSourceTables(SqlSelectStatement statement) {
		// Without a WITH clause the statement's own table collection is returned as is; otherwise
		// a new collection holds each table resolved against the CTEs, in the same order.
		SqlCollection<SqlTable> sourceTables = statement.getTables();

		// The table may have been defined using a Common Table Expression.
		SqlCollection<SqlCommonTableExpression> withClause = statement.getWithClause();
		if (withClause == null || withClause.size() <= 0)
			return sourceTables;

		SqlCollection<SqlTable> tables = new SqlCollection<SqlTable>(sourceTables.size());
		for (int i = 0; i < sourceTables.size(); i++) {
			tables.add(resolveCommonTable(withClause, sourceTables.get(i)));
		}
		return tables;
	}

	private ColumnInfo[] getColumnInfos(SqlTable table, boolean skipDualDummy) throws Exception {
		// The shared cache is checked first, keyed by the SqlTable as written, before any case
		// normalization below.
		ColumnInfo[] columns = cache.get(table);
		if (columns == null) {
			// The dual table's built-in definition is used only when the caller asks for it, the
			// IncludeDualTable connection property is true (defaulting to false), and the name
			// identifies a dual table.
			if ((skipDualDummy && StringUtil2.booleanOrDefault(connection.getConnectionProperty("IncludeDualTable"), false)) && SqlMetadataUtil.isDualTable(table.getCatalog(), table.getSchema(), table.getName())) {
				columns = SqlMetadataUtil.getDualTableInfo(table.getCatalog(), table.getSchema(), table.getName());
			} else {
				String catalog = table.getCatalog();
				String schema = table.getSchema();
				String name = table.getName();

				// With CASE_INSENSITIVE_NAMES, schema and table names not marked case-sensitive
				// are normalized, while the catalog is passed as written.
				if (((this.flags & OptionFlags.CASE_INSENSITIVE_NAMES) > 0) && !SqlMetadataUtil.isCaseSensitiveName(name)) {
					schema = StringUtil2.normalizeCase(schema);
					name = StringUtil2.normalizeCase(name);
				}

				if (metadata != null) {
					columns = metadata.getColumnMetadata(catalog, schema, name);
				} else {
					// The connection fetch includes hidden, system and database-generated columns,
					// has includeReadonly off, and allows the connection's own cache.
					MetadataOptions options = new MetadataOptions();
					options.disableCache = false;
					options.includeHidden = true;
					options.includeSystem = true;
					options.includeReadonly = false;
					options.includeDbGenerated = true;

					columns = ((ConnectionContext) connection).fetchColumnInfos(catalog, schema, name, options);
				}
			}
			// A null result is stored too, but get returns null for it, so that table is fetched
			// again on the next call.
			cache.put(table, columns);
		}
		return columns;
	}

	private ColumnList buildColumnList(SqlTable table, boolean skipDualDummy) throws Exception {
		// Retrieve the list of columns defined for the table.
		ColumnList columns = new ColumnList(flags);
		if (table.getQuery() != null) {
			// Process sub-query columns
			ColumnInfo ci;
			SqlQueryStatement query = table.getQuery();
			// The child shares the cache but has no parent, so the sub-query cannot see outer
			// aliases; its result columns become this table's columns, tagged with the table's
			// alias.
			ColumnResolver child = createChild();
			child.statement = query;
			List<MetaInfo> metainfos = child.getQueryResolver().getAllMetaInfos();
			MetaInfo metainfo;
			for (int i = 0; i < metainfos.size(); i++) {
				metainfo = metainfos.get(i);
				ci = new ColumnInfo(-1, null, null, table.getAlias(), metainfo.getColumnAlias(), metainfo.getDataType(), metainfo.getBinaryDataType(), metainfo.getColumnSize(), metainfo.getPrecision(), metainfo.getScale(), metainfo.getIsDbGenerated(), metainfo.getIsOwnedByDB(), metainfo.getIsHidden(), metainfo.getIsNullable(), metainfo.getIsReadonly(), false, metainfo.getIsAutoIncrement(), metainfo.getDescription(), metainfo.getReference(), InfoUtilities.getExtraInfo(metainfo));
				columns.add(ci);
			}
			// PIVOT and UNPIVOT reshape the sub-query's columns only after all of them are listed.
			if (table.getPivot() != null) {
				applyPivot(table.getPivot(), columns);
			}
		} else if (table.getNestedJoin() != null) {
			// Process all columns in the table.
			columns.addItems(getColumnInfos(table.getNestedJoin(), skipDualDummy));
		} else if (table.isFunctionValueTable()) {
			// Create the column metadata for the function value table.
			columns.addItems(FunctionTableResolver.resolve(table.getTableValueFunction()).getMetadata());
		} else if (table.isPseudoTable()) {
			addPseudoColumns(table.getCrossApply(), columns);
		} else {
			// Process all columns in the table.
			columns.addItems(getColumnInfos(table, skipDualDummy));
		}
		return columns;
	}

	private void applyPivot(SqlPIVOT pivotColumn, ColumnList columns) throws Exception {
		// For PIVOT (SUM(amount) FOR month IN (jan, feb)) over columns id, month, amount, the FOR
		// column month and the aggregate's argument amount are removed, and jan and feb are added
		// with SUM's resolved type, leaving id, jan, feb.
		PIVOTType pivotType = pivotColumn.getType();
		if (PIVOTType.PIVOT == pivotType) {
			// Remove original pivot column (PIVOT)
			SqlColumn pivot = pivotColumn.getPivotColumn();
			// The FOR column is removed even when no aggregate type can be found below.
			if (pivot != null) {
				ColumnInfo pivotColumnInfo = columns.find(pivot.getColumnName());
				if (pivotColumnInfo != null) {
					columns.remove(pivotColumnInfo);
				}
			}

			// Find the aggregate column (PIVOT) if there is a column defined
			ColumnInfo columnInfo = null;
			List<SqlGeneralColumn> items = new ArrayList<SqlGeneralColumn>();
			SqlColumn aggregateColumn = pivotColumn.getValueColumn();
			// A bare-column aggregate takes that column's own type, while a formula aggregate is
			// typed by evaluating it against the columns left so far, and its plain-column
			// arguments are the columns it consumes.
			if (aggregateColumn instanceof SqlGeneralColumn) {
				SqlGeneralColumn generalColumn = (SqlGeneralColumn) aggregateColumn;
				columnInfo = columns.find(generalColumn.getColumnName());
				items.add(generalColumn);
			} else if (aggregateColumn instanceof SqlFormulaColumn) {
				SqlFormulaColumn formulaColumn = (SqlFormulaColumn) aggregateColumn;
				ResultDataType rdt = ((ConnectionContext) connection).getTypeResolver().resolve(formulaColumn).resolve(new ColumnEvaluationContext((ConnectionContext) connection, null, columns.toArray(new ColumnInfo[columns.size()])));
				columnInfo = new ColumnInfo(-1, null, null, null, null, formulaColumn.getColumnName(), formulaColumn.getAlias(), UnsignedDataTypes.convertToSignedDataType(rdt.DataType), -1, rdt.ColumnSize, rdt.Precision, rdt.Scale, false, false, false, true, true, false, false, null, null, null);
				for (SqlExpression item : formulaColumn.getParameters()) {
					if (item instanceof SqlGeneralColumn) {
						items.add((SqlGeneralColumn) item);
					}
				}
			}

			// Without a resolved aggregate type, no IN-list columns are added.
			if (columnInfo != null) {
				// Remove original columns in PIVOT FUNCTION
				for (SqlGeneralColumn item : items) {
					ColumnInfo originalColumnInfo = columns.find(item.getColumnName());
					if (originalColumnInfo != null) {
						columns.remove(originalColumnInfo);
					}
				}

				// Add columns in LIST
				SqlExpression[] listExprs = pivotColumn.getColumnList();
				for (int i = 0; i < listExprs.length; i++) {
					SqlExpression listExpr = listExprs[i];
					// Only plain column names in the IN list become output columns, each copying
					// the aggregate's table names, type, size, precision and scale.
					if (listExpr instanceof SqlGeneralColumn) {
						SqlGeneralColumn listColumn = (SqlGeneralColumn) listExpr;
						columns.add(new ColumnInfo(-1, columnInfo.getCatalogName(), columnInfo.getSchemaName(), columnInfo.getTableName(), columnInfo.getTableAlias(), listColumn.getColumnName(), listColumn.getAlias(), columnInfo.getDataType(), -1, columnInfo.getColumnSize(), columnInfo.getPrecision(), columnInfo.getScale(), false, false, false, true, true, false, false, null, null, null));
					}
				}
			}
		} else if (PIVOTType.UNPIVOT == pivotType) {
			// Process UNPIVOT
			ColumnInfo unpivotColumnInfo = null;
			SqlExpression[] valueColumnExpr = pivotColumn.getColumnList();
			if (valueColumnExpr != null && valueColumnExpr.length > 0) {
				for (int i = 0; i < valueColumnExpr.length; i++) {
					if (valueColumnExpr[i] instanceof SqlGeneralColumn) {
						ColumnInfo columnInfo = columns.find(((SqlGeneralColumn) valueColumnExpr[i]).getColumnName());
						// Only the first IN-list entry supplies the type template; if it is not a
						// plain column or is absent from the list, nothing is added below, though
						// entries that are found are still removed.
						if (i == 0) {
							unpivotColumnInfo = columnInfo;
						}
						if (columnInfo != null) {
							columns.remove(columnInfo);
						}
					}
				}
			}

			if (unpivotColumnInfo != null) {
				// Add column in VALUE FOR
				SqlColumn valueForColumn = pivotColumn.getValueColumn();
				columns.add(new ColumnInfo(-1, unpivotColumnInfo.getCatalogName(), unpivotColumnInfo.getSchemaName(), unpivotColumnInfo.getTableName(), unpivotColumnInfo.getTableAlias(), valueForColumn.getColumnName(), valueForColumn.getAlias(), unpivotColumnInfo.getDataType(), -1, unpivotColumnInfo.getColumnSize(), unpivotColumnInfo.getPrecision(), unpivotColumnInfo.getScale(), false, false, false, true, true, false, false, null, null, null));

				// Add the pivot column (UNPIVOT)
				SqlColumn pivot = pivotColumn.getPivotColumn();
				// The name column is fixed as VARCHAR of size 2000 with precision and scale 0,
				// whatever the source types.
				columns.add(new ColumnInfo(-1, unpivotColumnInfo.getCatalogName(), unpivotColumnInfo.getSchemaName(), unpivotColumnInfo.getTableName(), unpivotColumnInfo.getTableAlias(), pivot.getColumnName(), pivot.getAlias(), Types.VARCHAR, -1, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null));
			}
		}
	}

	private void addPseudoColumns(SqlCrossApply crossApply, ColumnList columns) throws Exception {
		// Import column names and datatypes from the columns definitions.
		if (crossApply == null || crossApply.getColumnDefinitions() == null)
			return;

		for (int i = 0; i < crossApply.getColumnDefinitions().size(); i++) {
			SqlColumnDefinition def = crossApply.getColumnDefinitions().get(i);
			columns.add(new ColumnInfo(i, crossApply.getPseudoTable().getName(), crossApply.getPseudoTable().getAlias(), def.ColumnName, def.ColumnName, SqlMetadataUtil.toColumnDataType(def.DataType), StringUtil2.intOrDefault(def.ColumnSize, 0)));
		}
	}

	private SqlTable findTable(String alias) throws Exception {
		// A null alias means an unqualified column, resolved to the statement's main table after
		// CTE substitution.
		if (alias == null) {
			SqlTable table = statement.getTable();
			SqlCollection<SqlCommonTableExpression> withClause = statement.getWithClause();
			if (withClause != null && table != null)
				return resolveCommonTable(withClause, table);
			return table;
		}

		// Find the table that corresponds to the column.
		ColumnResolver resolver = this;
		// This resolver's table list is searched first, then each parent's in turn; the first hit
		// wins, and null comes back when the topmost resolver has no match either.
		do {
			SqlTable table = resolver.getTableList().find(alias);
			if (table != null || resolver.parent == null)
				return table;
			resolver = resolver.parent;
		} while (resolver != null);

		return null;
	}

	private FormulaEvaluationContext getFormulaContext() {
		// Created once and reused; the constructor call casts the connection to
		// ConnectionSettings.
		if (formulaContext == null)
			formulaContext = new FormulaContext(this, (ConnectionSettings) connection, statement);
		return formulaContext;
	}

	/**
	 * The names of the statement's result columns, in order: each column's alias, else its name.
	 */
	public String[] getColumns() throws EvaluationException {
		List<MetaInfo> infos;
		try {
			infos = getQueryResolver().getAllMetaInfos();
		} catch (EvaluationException e) {
			throw e;
		} catch (Exception e) {
			// Evaluation errors pass through unchanged, and any other failure is converted through
			// ErrorFactory.wrap.
			throw ErrorFactory.wrap(e);
		}
		String[] names = new String[infos.size()];
		for (int i = 0; i < names.length; ++i) {
			MetaInfo info = infos.get(i);
			names[i] = info.getColumnAlias() != null ? info.getColumnAlias() : info.getColumnName();
		}
		return names;
	}

	/**
	 * The position of the named result column, ignoring case; -1 when there is none.
	 */
	public int indexOf(String name) throws EvaluationException {
		// The full name array is rebuilt on each call; with duplicate names the first position
		// wins, e.g. columns (ID, id) and the name Id give 0.
		String[] names = getColumns();
		for (int i = 0; i < names.length; ++i) {
			if (StringUtil2.equalsIgnoreCase(names[i], name)) {
				return i;
			}
		}
		return -1;
	}

	private ColumnMetaBuilder getQueryResolver() {
		// Created on first use and kept for the life of this resolver.
		if (queryResolver == null)
			queryResolver = new ColumnMetaBuilder(this);
		return queryResolver;
	}

	public ColumnResolver createChild() {
		// Copies the connection, statement, flags and the shared cache reference; the metadata
		// service, visitors and parent stay unset, and callers replace the statement with the
		// sub-query before use.
		ColumnResolver child = new ColumnResolver();
		child.connection = this.connection;
		child.statement = this.statement;
		child.cache = this.cache;
		child.flags = this.flags;
		return child;
	}

	class MetadataCache {
		private CacheEntryList entries;
		/**
		 * Entries are stored whether or not the cache is enabled; the enabled switch only chooses
		 * the list's matching mode.
		 */
		private boolean enabled = false;

		public MetadataCache() {
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void put(SqlTable table, ColumnInfo[] columns) {
			if (entries == null)
				entries = new CacheEntryList(enabled ? OptionFlags.CACHE_ENABLED : OptionFlags.CACHE_DISABLED);

			// Add the result into the list.
			CacheEntry entry = new CacheEntry();
			entry.table = table;
			entry.columns = columns;
			// Entries are appended without checking for an earlier match, and find returns the
			// earliest one.
			entries.add(entry);
		}

		public ColumnInfo[] get(SqlTable table) {
			if (entries == null)
				return null;

			CacheEntry entry = entries.find(table);
			if (entry != null)
				return entry.columns;
			return null;
		}
	}

	class CacheEntry {
		public SqlTable table;
		public ColumnInfo[] columns;
	}

	class CacheEntryList extends NameMatchList<CacheEntry, SqlTable> {
		public CacheEntryList(int flags) {
			super(flags);
		}

		@Override
		protected boolean matches(CacheEntry item, SqlTable arg, boolean exactMatch) {
			// Check the table name.
			if (exactMatch) {
				// A null catalog or schema on the stored table acts as a wildcard, so an entry for
				// orders with no schema also answers a lookup for sales.orders; the table name
				// must always match.
				if (item.table.getCatalog() != null && !StringUtil2.equalsCaseSensitive(item.table.getCatalog(), arg.getCatalog()))
					return false;
				if (item.table.getSchema() != null && !StringUtil2.equalsCaseSensitive(item.table.getSchema(), arg.getSchema()))
					return false;

				return StringUtil2.equalsCaseSensitive(item.table.getName(), arg.getName());
			}

			// Check the table name.
			if (item.table.getCatalog() != null && !StringUtil2.equalsIgnoreCase(item.table.getCatalog(), arg.getCatalog()))
				return false;
			if (item.table.getSchema() != null && !StringUtil2.equalsIgnoreCase(item.table.getSchema(), arg.getSchema()))
				return false;

			return StringUtil2.equalsIgnoreCase(item.table.getName(), arg.getName());
		}
	}

	class FormulaContext extends FormulaEvaluationContext {
		/**
		 * Adapts the owning resolver to the formula evaluator: converters, comparer, connection
		 * and functions come from a ColumnEvaluationContext built over the statement with no
		 * columns, while column metadata comes from the owner.
		 */
		private ColumnResolver owner;
		private ColumnEvaluationContext metadataContext;

		public FormulaContext(ColumnResolver owner, ConnectionSettings settings, SqlStatement statement) {
			this.owner = owner;
			this.metadataContext = new ColumnEvaluationContext(settings, statement, null);
		}

		@Override
		public IDataConnection getConnection() {
			return metadataContext.getConnection();
		}

		@Override
		public IValueConverter getConverter() {
			return metadataContext.getConverter();
		}

		@Override
		public IValueConverter getClientConverter() {
			return metadataContext.getClientConverter();
		}

		@Override
		public ICoreTypeConverter getInvariantTypeConverter() {
			return metadataContext.getInvariantTypeConverter();
		}

		@Override
		public IValueComparer getComparer() {
			return metadataContext.getComparer();
		}

		@Override
		public cdata.sql.ColumnInfo getMetadata(SqlColumn column) throws Exception {
			// Formula columns have no metadata here.
			if (column instanceof SqlFormulaColumn)
				return null;

			// Only non-formula references reach the owner's query resolver; formula columns get
			// null.
			return owner.getQueryResolver().getMetaInfo(column);
		}

		@Override
		public IFunction getFunction(SqlFormulaColumn function) throws Exception {
			return metadataContext.getFunction(function);
		}

		@Override
		public boolean getAcceptSourceDateTimeString() {
			// Both values are fields inherited from FormulaEvaluationContext and are returned as
			// they stand.
			return acceptSourceDateTimeString;
		}

		@Override
		public Hashtable<String, Object> getPreEvaluateValues() {
			return preEvaluateValues;
		}
	}

	@SuppressWarnings("serial")
	abstract class NameMatchList<TElement, TQualifier> extends ArrayList<TElement> {
		protected List<TElement> items;
		protected int mode;

		protected NameMatchList(int flags) {
			this.mode = flags;
			this.items = new ArrayList<TElement>();
		}

		public TElement find(TQualifier name) {
			// In CACHE_ENABLED mode only the loose pass runs; otherwise a loose pass over all
			// items runs first, then an exact pass, and the first hit in either is returned.
			if ((mode & OptionFlags.CACHE_ENABLED) > 0) {
				for (int i = 0; i < size(); i++) {
					TElement item = get(i);
					if (matches(item, name, false))
						return item;
				}
			} else {
				for (int i = 0; i < size(); i++) {
					TElement item = get(i);
					if (matches(item, name, false))
						return item;
				}
				for (int i = 0; i < size(); i++) {
					TElement item = get(i);
					if (matches(item, name, true))
						return item;
				}
			}
			return null;
		}

		public void addItems(TElement[] newItems) {
			// A null array adds nothing; elements are appended in array order, null elements
			// included.
			if (newItems == null)
				return;
			for (int i = 0; i < newItems.length; i++)
				add(newItems[i]);
		}

		protected abstract boolean matches(TElement item, TQualifier arg, boolean exactMatch);
	}

	@SuppressWarnings("serial")
	class TableList extends NameMatchList<SqlTable, String> {
		public TableList(int flags) {
			super(flags);
		}

		@Override
		protected boolean matches(SqlTable item, String arg, boolean exactMatch) {
			// A nested-join table is matched by the alias of the table it wraps, not by its own
			// alias.
			String name = (item.getNestedJoin() != null) ? item.getNestedJoin().getAlias() : item.getAlias();
			if (exactMatch)
				return StringUtil2.equalsCaseSensitive(name, arg);

			return StringUtil2.equalsIgnoreCase(name, arg);
		}
	}

	@SuppressWarnings("serial")
	class ColumnList extends NameMatchList<ColumnInfo, String> {
		public ColumnList(int flags) {
			super(flags);
		}

		@Override
		protected boolean matches(ColumnInfo item, String arg, boolean exactMatch) {
			// Only the column name is compared, not its alias or table.
			if (exactMatch)
				return StringUtil2.equalsCaseSensitive(item.getColumnName(), arg);

			return StringUtil2.equalsIgnoreCase(item.getColumnName(), arg);
		}
	}
}
