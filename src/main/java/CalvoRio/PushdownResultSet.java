/*
 * Opens the result set for one table of a query being executed and feeds its rows, page by page,
 * to the base class. openTable picks a log description and a statement depending on whether the
 * table is a pivot, a nested join, a table-valued function or a sub-query. executeWithLogging then
 * logs it and hands off either to openStatement, for select, union and mapped statements, or to
 * openTableDirect, which tries a chain of shortcuts before querying the data source. The
 * Object-typed overrides cast and forward to the IResultSet versions, and the pageLoaded flag
 * links moveToFirstRow, nextPageRowCount and fetchRow.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorRecord;
import cdata.sql.IDataAccess;
import cdata.sql.INextPageWatcher;
import cdata.sql.IPageResult;
import cdata.sql.IResultSet;
import cdata.sql.ISqlCloneable;
import cdata.sql.InfoUtilities;
import cdata.sql.JoinType;
import cdata.sql.MetaInfo;
import cdata.sql.PIVOTType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PushdownResultSet extends AbstractPushdownResultSet {

	/**
	 * leftSemi later selects the connector's semi-join access in openTableDirect and
	 * openStatement; the UseRSBTime option, default false, is read once here and passed into each
	 * ColumnValue that fetchRow builds.
	 */
	PushdownResultSet(DataAccessHandle dataAccess, QueryConnector connector, SqlTable parentTable, JoinType joinType,
			ExecutionGuard guard, boolean wasModified, JoinContext joinContext) {
		super(parentTable, joinType, guard, wasModified, joinContext);
		this.dataAccess = dataAccess;
		this.connector = connector;
		this.leftSemi = joinType == JoinType.LEFT_SEMI;
		this.useRsbTime = connector.getSettings().getOption(DbOptions.UseRSBTime, false);
	}

	protected ColumnInfo[] readMetadata(IResultSet dataSet, QueryContext queryContext) throws Exception {
		return dataSet.getMetadata();
	}

	/**
	 * A null result is ignored, so closing after an open that returned nothing does nothing.
	 */
	protected void closeResultSet(IResultSet results) throws Exception {
		if (results != null)
			results.close();
	}


	/**
	 * Chooses the log description and the statement to run, then delegates to executeWithLogging;
	 * qry stays null for TVF tables, for nested-join tables whose name starts with the fixed
	 * prefix, and for tables with no query, which routes them to openTableDirect.
	 */
	protected IResultSet openTable(QueryContext queryContext, SqlTable table, ColumnInfo[] columnInfo,
			RowBuffer rowBuffer, int readMode) throws Exception {
		QueryLog log = ExecModel.getTracer(queryContext.getSession().getQueryDefinition());
		String description = "Composing individual query to push";
		boolean suppressLog = false;
		boolean isNestedJoin = false;
		SqlQueryStatement qry = null;


		// Pivot: the parsed source select plus the source column names from pivotColumnNames let
		// queryContext build an internal pivot or unpivot query, which is logged as internal.
		if (table.getPivot() != null) 
		{
			String[] colNames = null;
			SqlQueryStatement src = queryContext.parse(leftSemi, false, table).getParsers()[0].getSelect();
			colNames = pivotColumnNames(src.getColumns(), table, queryContext, columnInfo, rowBuffer);
			qry = queryContext.buildPivotQuery(src, table, colNames);
			suppressLog = true; // internal query
			if (qry != null) {
				description = "*** Construct and execute internal " + (table.getPivot().getType() == PIVOTType.PIVOT ? "pivot" : "unpivot") + " query ***\n\t" + qry; // used later in log message
			}
		} else if (table.getNestedJoin() != null) {
			String tblName = table.getName();
			// A nested-join table whose name carries this fixed prefix gets no statement, so it is
			// opened through openTableDirect.
			if(NameUtils.isNullOrEmpty(tblName) == false && tblName.startsWith("mj1234567890")) {
				isNestedJoin = true;
			} else {
				qry = queryContext.parse(leftSemi, false, table).getParsers()[0].getSelect();
			}
			description = isNestedJoin ? "*** Pushing join ***" : "*** Executing nested join ***";
			
		} else if (table.isFunctionValueTable()) {
			description = "*** Executing TVF-query ***";
			
		} else {
			qry = table.getQuery();
			if (qry != null) {
				if (qry instanceof CteQueryStatement) {
					boolean recursive = ((CteQueryStatement) qry).isRecursive();
					String name = ((CteQueryStatement) qry).getName();
					description = "Executing " + (recursive ? "recursive " : "union ") + "CTE query of name '" + name + "' \n\t" + qry;
				} else {
					description = "Executing sub-query:\n\t" + qry;
				}
				// For reads other than readMode 2 the sub-query is recorded on the context; if a
				// parent of the table is schema-only, this read is switched to readMode 2 as well.
				if (readMode != 2) {
					queryContext.markSubQuery(table);
					if (queryContext.hasSchemaOnlyParent(table)) { 
						readMode = 2;
						description = "Executing sub-query (schema-only parent query detected):\n\t" + qry;						
					}
				}

			}
		}

		return executeWithLogging(log, description, suppressLog, qry, table, rowBuffer, readMode, queryContext);
	}

	private IResultSet executeWithLogging(QueryLog log, String description, boolean suppressLog, SqlQueryStatement qry, SqlTable table, RowBuffer rowBuffer, int readMode, QueryContext queryContext) throws Exception {
		// Runs inside a log scope; begin attaches the statement when there is one, and the choice
		// below decides the path: a select, union or mapped statement goes to openStatement,
		// anything else, including a null qry, to openTableDirect.
		return LogScope.run(log, () ->	{		
			if (qry == null) {
				log.begin(LogEntry.ROOT.withMessage(description));
			} else {
				log.begin(qry, LogEntry.ROOT.withMessage(description).withInternal(suppressLog));
			}

			boolean isStmt = (qry != null && ((qry instanceof SqlSelectStatement) || (qry instanceof SqlSelectUnionStatement) || (qry instanceof MappedQueryStatement)));
			return isStmt ? openStatement(qry, rowBuffer, readMode, queryContext) : openTableDirect(table, queryContext, readMode);
		});
	}

	/**
	 * Returns the source column names the pivot query needs, or null when none are needed. Names
	 * are needed for every PIVOT and for an UNPIVOT only when the source select has a wildcard
	 * column; they come from the connection's catalog for a real table, otherwise from a readMode
	 * 2 open of the same table rebuilt without its pivot.
	 */
	private String[] pivotColumnNames(SqlCollection<SqlColumn> columns, SqlTable table, QueryContext queryContext, ColumnInfo[] outer, RowBuffer rowBuffer) throws Exception {
		boolean needsNames = table.getPivot().getType() == PIVOTType.PIVOT;
		
		if (needsNames==false) {
			for (SqlColumn c : columns) {
				if ((c instanceof SqlWildcardColumn) || (NameUtils.equalsIgnoreCaseNullSafe(c.getColumnName(), "*"))) {
					needsNames = true;
					break;
				}
			}
		}

		ColumnInfo[] colInfo = null;
		if (needsNames) {
		
			if (NameUtils.isRealTable(table)) {			
				colInfo = connector.getSettings().getColumns(table.getCatalog(), table.getSchema(), table.getName());

			} else {
				// The copy keeps every other table property but drops the pivot, so the recursive
				// openTable takes a non-pivot branch instead of coming back here.
				SqlTable withoutPivot = SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName()).setAlias(table.getAlias()).setJoin(table.getJoin()).setNestedJoin(table.getNestedJoin()).setQuery(table.getQuery()).setTableValueFunction(table.getTableValueFunction()).setCrossApply(table.getCrossApply()).setPivot(null).build();				
				IResultSet schemaRs = openTable(queryContext, withoutPivot, outer, rowBuffer, 2);
				// The finally closes the schema-only result even if reading its metadata throws.
				try {
					colInfo = schemaRs.getMetadata();
				} finally {
					closeResultSet(schemaRs);
				}
			}
		}

		if (colInfo == null) {
			return null;
		}

		// Each name is the alias if present, else the column name; duplicates are compared in
		// lower case, so columns Id and ID raise an ambiguous-column error naming the pivot's
		// source alias.
		String[] names = new String[colInfo.length];
		HashSet<String> lcNames = new HashSet<String>();
		for(int i = 0; i < colInfo.length; i++) {
			ColumnInfo info = colInfo[i];
			String name = NameUtils.isNullOrEmpty(info.getColumnAlias()) ? info.getColumnName() : info.getColumnAlias();
			String lc = name.toLowerCase();
			if(lcNames.contains(lc)) { //Throw error if we have duplicates in our column names
				SelectBinder.throwAmbiguousColumn(name, SqlTable.createBuilder(table.getPivot().getSourceAlias()).build());
			}
			lcNames.add(lc);
			names[i] = name;
		}//for each name

		return names;
	}

	/**
	 * Shortcut for schema-only reads: returns a row-less result carrying the selected columns'
	 * catalog metadata, or null, so the caller goes on to a real query, when the table is not
	 * real, is a table-valued function, or any selected column is not a general column.
	 */
	private IResultSet openColumnsOnly(ConnectionSettings settings, SqlTable table, SqlParser[] parsers, QueryLog log) throws Exception {
		if(NameUtils.isRealTable(table) == false) {
			return null;
		}
		if(table.getTableValueFunction() != null) {
			return null;
		}
		//Check that all columns are general columns
		SqlCollection<SqlColumn> columns = parsers[0].getSelect().getColumns();
		for(SqlColumn c : columns) {
			if((c instanceof SqlGeneralColumn) == false) {
				return null;
			}
		}
		log.write(parsers.length > 1 ? LogMessage.MULTI_QUERY_COLUMNS_ONLY : LogMessage.COLUMNS_ONLY.format(""+parsers[0].getSelect()), TraceLevel.WARNING);
		ColumnInfo[] colInfo = settings.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		return createMetadataResultSet(table.getAlias(), columns, InfoUtilities.convertToMetaInfos(colInfo));	
	}

	/**
	 * Opens a table with no statement to push, trying in order: an empty result for an
	 * unreferenced pseudo table, a built-in function, a cached result, the columns-only shortcut
	 * for schema-only reads, an internal join, an enabled internal mapping, pass-through
	 * execution, local or listed server-side table functions, system tables, an interceptor's
	 * result, and finally data access. The first step that yields a result ends the method.
	 */
	private IResultSet openTableDirect(SqlTable table, QueryContext queryContext, int readMode) throws Exception {
		// A pseudo table is skipped only when none of the column references under its alias is
		// marked referenced.
		if (PseudoTables.isPseudoTable(table)) {
			boolean isUsed = false;
			for(ColumnRef ref : queryContext.getColumnRefs(table.getAlias())) {
				if (ref.isReferenced()) {
					isUsed = true;
					break;
				}
			}
			if (isUsed == false) {
				return PseudoTables.emptyResult();
			}
		}

		if (BuiltInFunctions.isBuiltIn(table)) {
			return BuiltInFunctionResults.execute(table.getTableValueFunction());
		}

		QueryDefinition def = queryContext.getSession().getQueryDefinition();
		// This instanceof test is false only when def is null.
		if (def instanceof QueryDefinition) {
		    IResultSet rs = def.getCachedResult(table.getName());
			if (rs != null) {
				return rs;
			}
		}

		ConnectionSettings settings = connector.getSettings();
		ParsedQuery parsedQuery = queryContext.parse(leftSemi, false, table);
		// The push-down-columns flag is stored on the base class from the parse before any of the
		// returns below.
		setPushDownColumnsOnly(parsedQuery.hasOnlyPushDownColumns());
		SqlParser[] parsers = parsedQuery.getParsers();

		QueryLog log = ExecModel.getTracer(queryContext.getSession().getQueryDefinition());			

		// Either a schema-only parent or a schema-only parse forces readMode 2 for the rest of the
		// method.
		if (queryContext.hasSchemaOnlyParent(table) || parsedQuery.isSchemaOnly()) {
			readMode = 2;
			log.write(LogMessage.SCHEMA_ONLY.format(""+parsers[0].getSelect()), TraceLevel.WARNING);
		}
		if (readMode == 2) {
			IResultSet results = openColumnsOnly(settings, table, parsers, log);
			if (results != null) {
				return results;
			}
		}

		// Pass-through holds if the context or the parse says so, or otherwise if the session's
		// mapping for this table is an enabled MappedEntry.
		boolean isQueryPassThrough = queryContext.isPassThrough(table) || parsedQuery.isPassThrough();
		
		if (isQueryPassThrough == false) {
			Object entry = queryContext.getSession().getMappings().lookup((ISqlCloneable) table);
			isQueryPassThrough = entry instanceof MappedEntry && ((MappedEntry)entry).isEnabled();
		}
		
		// More than one parser, or a session that requires an internal join for this alias, sends
		// the table through InternalJoinResultSet instead of a single query.
		final boolean isSingleSelect = (parsers.length <= 1 && queryContext.getSession().requiresInternalJoin(table.getAlias()) == false);

		if (isSingleSelect == false) {
			//===============================================================
			// perform internal join
			//===============================================================

			IResultSet nestedResults = new InternalJoinResultSet(queryContext, parsers, table, leftSemi, dataAccess, connector, readMode, isQueryPassThrough);
			// When the join yields no metadata, a row-less MetadataResultSet is built from the
			// catalog columns with the table alias as its table name.
			if (nestedResults.getMetadata() == null) {
				//If the metadata is null at this point, use a MetaInfo where the tablename is the alias
				ColumnInfo[] colInfo = settings.getColumns(table.getCatalog(), table.getSchema(), table.getName());
				return createMetadataResultSet(table.getAlias(), parsers[0].getSelect().getColumns(), InfoUtilities.convertToMetaInfos(colInfo));

			}
			return nestedResults;
		}

		// The mapping is only tried when readMode is not 2; a null from executeNested is logged as
		// a failure and falls through to the ordinary query path.
		if (readMode != 2) {
			// check internal map first
			Object entry = queryContext.getSession().getMappings().lookup((ISqlCloneable) table);
			if (entry instanceof MappedEntry && ((MappedEntry)entry).isEnabled()) {
				MappedQueryStatement query = entry instanceof MappedFunctionEntry ? 
						new MappedFunctionQuery(((MappedFunctionEntry)entry).getFunction(), table) : new MappedTableQuery(((MappedEntry)entry).getTarget());
				query.setSource(parsers[0].getSelect());
				// Gives the parsed select's table the same mapping the outer table has in the
				// query definition before the nested execution.
				queryContext.getSession().getQueryDefinition().setTableMapping(parsers[0].getSelect().getTable(), queryContext.getSession().getQueryDefinition().getTableMapping(table));				
				
				log.write(LogMessage.INTERNAL_QUERY.format(""+parsers[0].getSelect()), TraceLevel.INFO);				
				IResultSet results = executeNested(query, readMode, queryContext, isQueryPassThrough);
				if (results != null) {
					return results;
				}
				log.write(LogMessage.INTERNAL_QUERY_FAILED.format(""+parsers[0].getSelect()), TraceLevel.WARNING);
			}
		}

		QueryDefinition tableDefinition = connector.createDefinition(queryContext.getSession().getQueryDefinition(), parsers[0], null, queryContext.getSession().getExecutionOptions());
		SqlQueryStatement statement = parsers[0].getSelect();
		// With no parsed statement, the parser's original SQL text is logged instead.
		String sql = statement == null ? parsers[0].getOriginal() : statement.toString();

		log.write(LogMessage.EXECUTING_QUERY.format((isQueryPassThrough ? LogMessage.PASSTHROUGH_PREFIX.text() : "") + (readMode == 2 ? LogMessage.SCHEMA_ONLY_PREFIX.text() : "") + LogMessage.QUERY_PREFIX.text() + sql), TraceLevel.INFO);
		
		connector.prepare(tableDefinition);
		
		// Pass-through queries run on the connector itself and skip semi-join access, the function
		// checks, system tables and interceptors.
		if (isQueryPassThrough) {
			return connector.executeQuery(tableDefinition, tableDefinition.getQueryParameters(), readMode);
		}

		// This local shadows the field: semi-joins use the connector's semi-join access, other
		// joins the handle given at construction.
		IDataAccess dataAccess = leftSemi ? connector.getSemiJoinAccess() : this.dataAccess;

		log.traceQuery(tableDefinition);
		
		// For a table-valued function: a native-query TVF forces pass-through in the definition's
		// config; otherwise, unless pass-through is on through the QueryPassthrough property or
		// the definition, the function must be handled locally or be listed in the
		// ServerSideFunctions option, matched case-insensitively, or an unsupported-function error
		// is thrown.
		if (table.isFunctionValueTable()) {
			boolean useQueryTVR = settings.getBooleanProperty("QueryPassthrough", false) || tableDefinition.getQueryPassThrough(); 
			if (SqlUtilities.isNativeQueryTvf(table)) {
				tableDefinition.setConfig(tableDefinition.getConfig().toBuilder().queryPassThrough(true).build());
			} else if (useQueryTVR == false) {
				if (LocalTableFunction.supports(table)) {			
					return (new LocalFunctionAccess(settings, new LocalTableFunction(settings, settings.getFunctionContext())).executeQuery(tableDefinition, tableDefinition.getQueryParameters(), readMode));
				}

				String[] serverSideFunctions = settings.getOption(DbOptions.ServerSideFunctions, (String[])null);
				boolean found = false;
				for (int i = 0; serverSideFunctions != null && i < serverSideFunctions.length && found == false; i++) {
					String  functionName = serverSideFunctions[i];
					if (NameUtils.equalsIgnoreCaseNullSafe(table.getName(), functionName)) {
						found = true;
					}
				}
				if (found == false) {
					throw ErrorClassifier.toException(new ErrorRecord(393220, "Table value function [" + table.getName() + "] is not supported"));
				}
			}
		}

		// A system table whose system query returns null falls through to normal execution.
		if (SystemTables.isSystemTable(table.getCatalog(), table.getSchema(), table.getName())) {
			IResultSet rs = connector.executeSystemQuery(tableDefinition, tableDefinition.getQueryParameters(), readMode);
			if (rs != null) {
				return rs;
			}
		}	
		
		// An interceptor that already has a result answers without querying; otherwise it may wrap
		// the live result, and a null wrap keeps the unwrapped one.
		ResultInterceptor interceptor = ExecModel.getInterceptor(tableDefinition, log);
		if (interceptor != null && interceptor.hasResult()) {
			return interceptor.getResult();
		}
		
		IResultSet resultSet = dataAccess.executeQuery(tableDefinition, tableDefinition.getQueryParameters(), readMode);
		if (interceptor == null) {
			return resultSet;
		}
		InterceptedResultSet wrapped = interceptor.wrap(resultSet);
		return (wrapped != null ? wrapped : resultSet);
	}

	private IResultSet createMetadataResultSet(String alias, SqlCollection<SqlColumn> columns, ColumnInfo[] columnInfo) {
		return new MetadataResultSet(alias, columns, columnInfo);
	}

	/**
	 * Result set with no rows whose only content is column metadata, used for schema-only answers
	 * and empty internal joins.
	 */
	class MetadataResultSet implements IResultSet {
		private ColumnInfo[] metaData = null;

		/**
		 * Builds metadata in select order: a named column takes the first non-pseudo catalog
		 * column of the same name, case-insensitively, with the select's alias; a wildcard takes
		 * every non-pseudo catalog column. A null catalog gives zero columns, and unmatched names
		 * are dropped.
		 */
		public MetadataResultSet(String tableName, SqlCollection<SqlColumn> columns, ColumnInfo[] columnInfo) {
			metaData = columnInfo;
			if(metaData == null) {
				metaData = new ColumnInfo[0];
				return;
			}
			List<ColumnInfo> colInfo = new ArrayList<ColumnInfo>();
			int count = 0;
			for(int i = 0; i < columns.size(); i++) {
				SqlColumn column = columns.get(i);
				for(ColumnInfo info : columnInfo) {					
					if (NameUtils.isPseudoColumn(info)) {
						continue; 
					}
					if(NameUtils.equalsIgnoreCaseNullSafe(info.getColumnName(), column.getColumnName())) {
						//We have an existing column. Add it to the metadata.
						colInfo.add(MetaInfo.createFrom(count++, info.getTableName(), tableName, info.getColumnName(), column.getAlias(), info));
						break;
					} else if(column instanceof SqlWildcardColumn || NameUtils.equalsIgnoreCaseNullSafe("*",  column.getColumnName())) {
						//For a wildcard we just want to add all the fields in sequence
						colInfo.add(MetaInfo.createFrom(count++, info.getTableName(), tableName, info.getColumnName(), info.getColumnName(), info));
					}
				}
			}
			// The built list replaces the catalog list only when it is not longer. For select a, *
			// over catalog columns a and b, the loop adds a, then a and b for the wildcard: three
			// entries against two, so the full catalog list is kept.
			if (colInfo.size() <= metaData.length){
				metaData = colInfo.toArray(new ColumnInfo[colInfo.size()]);
			}
		}

		/**
		 * Every navigation call reports no row and every value is null, so readers see an empty
		 * result with metadata only.
		 */
		@Override
		public boolean previous() throws Exception {
			return false;
		}

		@Override
		public boolean next() throws Exception {
			return false;
		}


		@Override
		public boolean absolute(int row) throws Exception {
			return false;
		}

		@Override
		public void close() throws Exception {

		}


		@Override
		public ColumnInfo[] getMetadata() throws Exception {
			return metaData;
		}

		@Override
		public Object getValue(int columnIndex) throws Exception {
			return null;
		}

		@Override
		public Object getValue(int column, int targetType) throws Exception {
			return null;
		}

		@Override
		public int getColumnCount() {
			return metaData.length;
		}

		@Override
		public int getRowsAffected() throws Exception {
			return 0;
		}

		@Override
		public void addNextPageWatcher(INextPageWatcher watcher) {
		}
	}

	/**
	 * Runs a mapped statement through the session's mappings with a fresh definition built from
	 * it; openTableDirect treats a null result as a failed mapping.
	 */
	private IResultSet executeNested(MappedQueryStatement query, int readMode, QueryContext queryContext, boolean isQueryPassThrough) throws Exception {
		QueryDefinition definition = connector.createDefinition(queryContext.getSession().getQueryDefinition(), new SqlParser(query), null, null);
		return queryContext.getSession().getMappings().execute(definition, readMode, connector, connector.getSettings());
	}

	/**
	 * Binds the statement's correlation metadata to the session when no outer row is given;
	 * returns null when the context has no metadata for qry.
	 */
	private StatementMetadata prepareQuery(SqlQueryStatement qry, QueryContext queryContext) throws Exception {
		StatementMetadata statementMetadata = queryContext.getStatementMetadata(qry);
		if (statementMetadata != null) {
			statementMetadata.bind(queryContext.getSession());
		}
		return statementMetadata;
	}

	/**
	 * Same as prepareQuery, but binds the metadata to the current outer row buffer.
	 */
	private StatementMetadata prepareQueryWithContext(SqlQueryStatement qry, QueryContext queryContext, RowBuffer rowBuffer) throws Exception {
		StatementMetadata statementMetadata = queryContext.getStatementMetadata(qry);
		if (statementMetadata != null) {
			statementMetadata.bind(rowBuffer);
		}
		return statementMetadata;
	}

	protected boolean isUseRsbTime() {
		return useRsbTime;
	}
	
	/**
	 * Correlated statements carry bound outer metadata and run as pass-through on the connector. A
	 * direct analyzed statement that isPushable accepts goes straight to data access with readMode
	 * 0; other analyzed statements are pass-through unless they require the engine, and any other
	 * statement reaches connector.execute with pass-through false.
	 */
	protected IResultSet openStatement(SqlQueryStatement qry, RowBuffer rowBuffer, int readMode, QueryContext queryContext) throws Exception {
		final QueryDefinition definition = connector.createDefinition(queryContext.getSession().getQueryDefinition(), new SqlParser(qry), null, null);
		boolean isQueryPassthrough = false;
		if(isCorrelated()) {
			StatementMetadata statementMetadata = rowBuffer == null ? prepareQuery(qry, queryContext) : prepareQueryWithContext(qry, queryContext, rowBuffer);
			if (statementMetadata != null) {
				definition.setStatementMetadata(statementMetadata);
			}
			isQueryPassthrough = true;
		} else if(qry instanceof AnalyzedStatement) {
			if(((AnalyzedStatement)qry).isDirect()) {
				if(isPushable(qry)) {
					QueryLog log = ExecModel.getTracer(definition); 
					log.write(LogMessage.PUSHING_STATEMENT.format(""+qry), TraceLevel.INFO);
					log.traceQuery(definition);
					IDataAccess access = leftSemi ? connector.getSemiJoinAccess() : dataAccess;
					return access.executeQuery(definition, definition.getQueryParameters(), 0);
				}
				
			}	
			isQueryPassthrough = !((AnalyzedStatement)qry).requiresEngine();
		}

		return connector.execute(definition, readMode, isQueryPassthrough);
	}

	//Returns true if the statement is pushable.
	//Otherwise returns false.
	private boolean isPushable(SqlQueryStatement statement) {
		// Stops at the first column that blocks pushing: a sub-query column reading from a dummy
		// table, or a formula column with an OVER clause; otherwise the statement is pushable.
		for(SqlColumn c : statement.getColumns()) {
			if (c instanceof SqlSubQueryColumn) {
				SqlSubQueryColumn sub = (SqlSubQueryColumn) c;
				SqlQueryStatement subQuery = ((SqlSubQueryExpression)sub.getExpr()).getQuery();
				if (subQuery.getTable() != null) {
					if (SqlUtilities.isDummyTable(subQuery.getTable().getName())) {
						return false;
					}
				}
			}
			if ((c instanceof SqlFormulaColumn) && ((SqlFormulaColumn)c).getOverClause() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Positions on the first row and marks the page loaded, which fetchRow requires before it
	 * reads anything.
	 */
	protected void moveToFirstRow(IResultSet rs) throws Exception {
		rs.absolute(RowPosition.FIRST_ROW);
		pageLoaded = true;		
	}

	/**
	 * Returns null and clears pageLoaded when there is no result, no loaded page or no next row;
	 * otherwise appends one ColumnValue per metadata column, in column order, to the given buffer
	 * and returns that buffer.
	 */
	protected RowBuffer fetchRow(IResultSet rs, RowBuffer buffer) throws Exception {
		if (rs == null || pageLoaded == false || rs.next() == false) {
			pageLoaded = false;
			return null;
		}		
		ColumnInfo[] metaData = rs.getMetadata();
		for (int i = 0; i < metaData.length; i++) {
			buffer.add(new ColumnValue(rs.getValue(i), metaData[i].getDataType(),  useRsbTime));
		}
		return buffer;
	}

	/**
	 * Returns the current page's row count once setIndexWithinPage(-1) succeeds, or -1 otherwise;
	 * a result that is not an IPageResult throws ClassCastException.
	 */
	protected int firstPageRowCount(IResultSet rs) throws Exception {
		if (((IPageResult)rs).setIndexWithinPage(-1)) {
			return ((IPageResult)rs).getRowsInPage();
		}
		return -1;
	}
	
	/**
	 * Advances to the next page and, only if both the move and the index reset succeed, marks the
	 * page loaded for fetchRow and returns its row count; -1 means no further page.
	 */
	protected int nextPageRowCount(IResultSet rs) throws Exception {
		if(((IPageResult)rs).nextPage() && ((IPageResult)rs).setIndexWithinPage(-1)) {
			pageLoaded = true;
			return ((IPageResult)rs).getRowsInPage();
		}
		return -1;
	}

	protected void addPageWatcher(IResultSet dataSet, INextPageWatcher nextPageWatcher) {
		dataSet.addNextPageWatcher(nextPageWatcher);
	}

	/**
	 * The Object overloads below cast to IResultSet and forward, so any other object passed in
	 * throws ClassCastException.
	 */
	@Override
	protected void addPageWatcher(Object rs, INextPageWatcher nextPageWatcher) {
		addPageWatcher((IResultSet)rs, nextPageWatcher);
	}

	@Override
	protected int nextPageRowCount(Object rs) throws Exception {
		return nextPageRowCount((IResultSet)rs);
	}

	@Override
	protected int firstPageRowCount(Object rs) throws Exception {
		return firstPageRowCount((IResultSet)rs);
	}

	@Override
	protected RowBuffer fetchRow(Object rs, RowBuffer buffer) throws Exception {
		return fetchRow((IResultSet)rs, buffer);
	}

	@Override
	protected void moveToFirstRow(Object rs) throws Exception {
		moveToFirstRow((IResultSet)rs);
	}

	@Override
	protected Object openTable2(QueryContext queryContext, SqlTable table, ColumnInfo[] columnInfo, RowBuffer rowBuffer,
			int readMode) throws Exception {
		return openTable(queryContext, table, columnInfo, rowBuffer, readMode);
	}

	@Override
	protected void closeResultSet(Object resultSet) throws Exception {
		closeResultSet((IResultSet)resultSet);
	}

	@Override
	protected ColumnInfo[] readMetadata(Object resultSet, QueryContext queryContext) throws Exception {
		return readMetadata((IResultSet)resultSet, queryContext);
	}

	
	/**
	 * Set by moveToFirstRow and a successful nextPageRowCount, cleared when fetchRow runs out;
	 * while false, fetchRow returns null.
	 */
	private boolean pageLoaded = false;
	private boolean leftSemi;
	private boolean useRsbTime;
	private DataAccessHandle dataAccess;
	private QueryConnector connector;
}
