/*
 * Turns SQL queries into requests against resource files (paths ending in .rsd or .rsb), runs them
 * through a lazily created RequestExecutor, and wraps the rows that come back into result sets.
 * Subclasses supply transactions, catalog metadata, connect and executeQuery, while this base
 * supplies request building, parameter mapping, page reader selection and result set assembly. A
 * data read normally flows runStatement, then openPageReader, then buildResultSet, then
 * PagedResultSetWrapper, and the wrapper reports back to this object through onNextPage. State shared
 * across calls lives in the connection (a PropertySource), plus per-instance caches for the
 * executor, schema descriptor, ignored types and schema-file lock. When nextAccess is set,
 * statement creation, preparation and cancellation go to it first.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.DriverException;
import cdata.sql.ErrorSource;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PageInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlTokenizer;
import cdata.sql.SqlValueExpression;
import cdata.sql.StatementType;
import cdata.sql.TableInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements IDataAccess and also acts as the INextPageWatcher that every result set built in
 * buildResultSet registers, so paging events come back to the same object that created the reader.
 */
public abstract class AbstractDriverAccess implements
	IDataAccess,
	ProviderDataAccess,
	INextPageWatcher {

    /**
     * Row keys whose names start with this text, compared without case, are never turned into
     * columns by buildColumnInfo.
     */
    public static final String ROWS_NEXT_KEY = "rows@next";
    /**
     * Of these command types, only COMMAND_TYPE_4 is tested in this class; it routes a query down
     * the stored-procedure paths in getTableName4, buildProcParams, runStatement and
     * getTargetTable.
     */
    public static final int COMMAND_TYPE_0 = 0;
    public static final int COMMAND_TYPE_1 = 1;
    public static final int COMMAND_TYPE_2 = 2;
    public static final int COMMAND_TYPE_3 = 3;
    public static final int COMMAND_TYPE_4 = 4;
    /**
     * Capability bits are distinct powers of two, so parseHttpMethods can OR them together and
     * checkTableCapabilities can test each one with a mask; for example GET plus DELETE gives 1 |
     * 8 = 9, and ALL_FLAGS (-1) has every bit set.
     */
    public static final int GET_FLAG = 1;
    public static final int POST_FLAG = 2;
    public static final int MERGE_FLAG = 4;
    public static final int DELETE_FLAG = 8;
    public static final int GETDELETED_FLAG = 16;
    public static final int ALL_FLAGS = -1;
    /**
     * Each of these constants is a single bit, spaced four bits apart (1 << 4, 1 << 8, 1 << 12, 1
     * << 16, 1 << 20, 1 << 24), so they can be combined without overlap; FLAG_16 has the same
     * value as GETDELETED_FLAG.
     */
    public static final int FLAG_16 = 16;
    public static final int FLAG_256 = 256;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_65536 = 65536;
    public static final int FLAG_1048576 = 1048576;
    public static final int FLAG_16777216 = 16777216;
    
    /**
     * Filled on the first getSchemaDescriptor call and reused afterwards for the life of this
     * instance.
     */
    private SchemaDescriptor schemaDescriptor;
    /**
     * Created on first use by getMetaDataExecutor and then shared by every plan, provider and page
     * reader this object builds.
     */
    private RequestExecutor metaDataExecutor = null;
    
    /**
     * The next data access in the chain; calls are delegated to it where available.
     */
    protected IDataAccess nextAccess;
    /**
     * Holds the settings given to the constructor; besides creating the first connection context,
     * it is handed to the RequestExecutor.
     */
    protected ConnectionSettings connectionFactory;
    /**
     * Supplies every option, property, formatter, logger and catalog default read in this class;
     * setConnection can replace it after construction.
     */
    protected PropertySource connection;
    /**
     * The default size of LONGVARCHAR columns, read from the connection settings.
     */
    protected int defaultLongVarCharSize;
    /**
     * Static lock shared by all instances; schemaFileLock either reuses it or builds a
     * per-instance lock, depending on whether it has a location.
     */
    public static FileLock schemaFilesLock = new FileLock(1, "GenerateSchemaFiles");
    /**
     * Chosen and cached by schemaFileLock on first call.
     */
    FileLock instanceSchemaFilesLock;
    /**
     * Lower-cased type names read once from the "ignoretypes" property; null only until the first
     * getIgnoredTypes call.
     */
    private ArrayList<String> ignoredTypes = null;
 
    /**
     * The context is created from the settings before the long-varchar size is read, and
     * nextAccess may be null, in which case the delegating methods fall back to their own
     * behaviour.
     */
    protected AbstractDriverAccess(ConnectionSettings settings, IDataAccess next) {
	this.connectionFactory = settings;
	this.connection = settings.createContext();
	// Integer.MAX_VALUE is passed as the fallback for the "defaultlongvarcharcolumnsize" setting.
	this.defaultLongVarCharSize = settings.getIntSetting("defaultlongvarcharcolumnsize", Integer.MAX_VALUE);
	this.nextAccess = next;
    }

    /**
     * The argument must be a PropertySource or the cast throws ClassCastException. The
     * ignored-type list, schema descriptor and executor cached from the earlier connection are not
     * cleared here.
     */
    public void setConnection(IDataConnection connection) {
	this.connection = (PropertySource)connection;
    }

    @Override
    public IDataAccess getNext() {
	return this.nextAccess;
    }
    
    @Override
    public abstract boolean getAutoCommit() throws Exception;
    
    @Override
    public abstract void setAutoCommit(boolean on) throws Exception;
    
    @Override
    public abstract void beginTransaction() throws Exception;

    @Override
    public abstract void commitTransaction() throws Exception;

    @Override
    public abstract void rollbackTransaction() throws Exception;

    @Override
    public abstract int getIsolationLevel() throws Exception;

    @Override
    public abstract void setIsolationLevel(int level) throws Exception;

    @Override
    public abstract void reset()throws Exception;

    @Override
    public abstract CatalogInfo[] getCatalogs()throws Exception;

    @Override
    public abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

    @Override
    public abstract TableInfo[] getTables(String catalog, String schema,
                                          String tablePattern, String[] type) throws Exception;

    @Override
    public abstract ColumnInfo[] getColumns(String catalog, String schema,
                                            String tableName, String columnPattern) throws Exception;

    @Override
    public abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema,
                                                    String tableName)throws Exception;
    
    @Override
    public abstract ForeignKeyInfo[] getForeignKeys(String primaryCatalog, String primarySchema,
                                                    String primaryTable, int direction) throws Exception;

    @Override
    public abstract IndexInfo[] getIndexes(String primaryCatalog,
                                           String primarySchema, String primaryTable)throws Exception;

    @Override
    public abstract SpInfo[] getProcedures(String catalog, String schema,
                                           String procedure)throws Exception;

    @Override
    public abstract SpParameterInfo[] getProcedureParameters(String catalog, String schema,
                                                             String procedure)throws Exception;

    @Override
    public abstract SpInfo[] getFunctions(String catalog, String schema,
                                   String procedure)throws Exception;

    @Override
    public abstract SpParameterInfo[] getFunctionParameters(String catalog,
                                                     String schema,
                                                     String procedure)throws Exception;

    /**
     * Gives the chained access the first chance to build the statement; a ConnectionStatement on
     * this connection is used when there is no next access or when it returns null.
     */
    @Override
    public IDataStatement createStatement(SQLQuery query) throws Exception {
	IDataStatement stmnt = null;
        if (nextAccess != null) {
	    stmnt = nextAccess.createStatement(query);
        }
        if (stmnt == null) {
	    stmnt = new ConnectionStatement(connection, query);
        }
        return stmnt;
    }

    /**
     * Preparation is handled only by the chain; without a next access the result is null.
     */
    @Override
    public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
	if(nextAccess != null) {
	    return nextAccess.prepareQuery(statement);
	}
	return null;
    }

    @Override
    public abstract IResultSet executeQuery(IDataStatement istmnt,
                                            QueryParameterCollection parameters, int timeout) throws Exception;

    @Override
    public abstract void testConnection()throws Exception;

    @Override
    public abstract void connect() throws Exception;

    @Override
    public abstract void disconnect() throws Exception;

    /**
     * Called by result sets built in buildResultSet after they register this watcher. Only
     * PagedResultSet senders with a page reader are handled: the reader's token is stored as the
     * "NextPageToken" property on the inner result set, which must be an AbstractResultSet for the
     * cast to succeed.
     */
    @Override
    public void onNextPage(Object sender) throws Exception {
	if(sender instanceof PagedResultSet) {
	    PagedResultSet resultSet = (PagedResultSet)sender;
	    PageReader pageSource = resultSet.getPageInfo();
	    if(pageSource != null) {
		Row row = RowFactory.create();
		row.put("NextPageToken", pageSource.getToken());
		((AbstractResultSet)resultSet.getInnerRS()).setProperties(row);
	    }
	}
    }

    /**
     * Intentionally a no-op; page-end events need no action at this level.
     */
    @Override
    public void onPageEnd(PageInfo pageInfo) throws Exception {
    }

    public List<Row> listRowsInfo(String resourceName, boolean isFetchMetadata)
	throws Exception {
	Hashtable inputs = new Hashtable();
	inputs.put("@info","1");
	String resourcePath = buildResourcePath(resourceName, isFetchMetadata);
	RequestContext request = RequestContext.forPath(resourcePath, inputs);
	RequestExecutor executor = getMetaDataExecutor();
	ResultCollector collector = new ResultCollector();
	PageDescriptor pageDescriptor = 
	    executor.findPageInfo((String)request.getObject());
	if(pageDescriptor != null) {
	    ExecutionPlan plan = 
		executor.createPlan(request, collector);
	    executor.applyPageInfo(plan, pageDescriptor);
	}
	return collector.getRows();
    }

    /**
     * Runs an info request with no statement, query or parameters, paging type 0 and paging mode
     * 1, tagged as RequestType.CALL_INFO.
     */
    public List<Row> getCallInfo(String resourceName)  throws Exception{
	Hashtable inputs = new Hashtable();
	inputs.put("@info","1");
	return getPageSource(null, null,
	    null, 0, resourceName, inputs, 1, RequestType.CALL_INFO);
    }

    public IDataConnection getConnection() {
	return this.connection;
    }

    /**
     * Cancellation is forwarded to the chain only; without a next access nothing happens.
     */
    @Override
    public void cancelQuery(IDataStatement stmnt) throws Exception {
	if (nextAccess != null) {
	    nextAccess.cancelQuery(stmnt);
        }
    }

    /**
     * Builds a plan with neither a request context nor a result collector.
     */
    public ExecutionPlan createPlan() throws EvaluationException {
	return getMetaDataExecutor().createPlan((RequestContext)null, (ResultCollector)null);
    }

    /**
     * Decides once per instance which lock guards schema-file generation. If the shared lock has a
     * location, a new lock is named by the "FileLockLocation" property followed directly by
     * "GenerateSchemaFiles" (no separator is inserted); otherwise the shared static lock is
     * reused.
     */
    protected FileLock schemaFileLock(){
	if(instanceSchemaFilesLock == null) {
	    if(schemaFilesLock.getLocation() != null) {
		instanceSchemaFilesLock = new FileLock(1,
		    connection.getConnectionProperty("FileLockLocation") + "GenerateSchemaFiles");
	    } else {
		instanceSchemaFilesLock = schemaFilesLock;
	    }
	}
	return instanceSchemaFilesLock;
    }
    
    /**
     * A name that already contains a dot is taken to carry its own extension; otherwise ".rsd" is
     * appended when isProcs is true and ".rsb" when it is false. For example, root "/data/" and
     * name "Orders" become "/data/Orders.rsb".
     */
    protected String buildResourcePath(String resourceName, boolean isProcs) {
	if(resourceName.indexOf('.') >= 0) {
	    return joinPath(connection.getRootPath(), resourceName);
	}
	return joinPath(connection.getRootPath(), resourceName) + 
	    (isProcs  ? ".rsd" : ".rsb");
    }
    
    /**
     * Looks up page info for a path and command type through the shared executor.
     */
    protected PageDescriptor getPageSource(String rootPath,
	int commandType) throws EvaluationException {
	RequestExecutor executor = getMetaDataExecutor();
	return executor.findPageInfo(rootPath, commandType);
    }

    /**
     * For procedure commands, the name comes from the first source present: the callable's SP
     * name, then the exec's table name, then a "SpName" setting that has at least three parts. Any
     * other case returns "". For other command types, the name is the statement's table name, or
     * "" when there is no statement.
     */
    protected static String getTableName4(SQLQuery query, int commandType) throws Exception{
	SqlParser queryObject = query.getQuery();
	if (commandType == COMMAND_TYPE_4) {
	    if(queryObject.getCallable() != null) {
		return queryObject.getCallable().getSPName();
	    } else if(queryObject.getExec() != null) {
		return queryObject.getExec().getTableName();
	    } else if (query.getSettings() != null && query.getSettings().containsKey("SpName")) {
		SqlTable spName = (SqlTable)query.getSettings().get("SpName");
		if(spName.getParts().length >= 3) {
		    return spName.getName();
		}
		return "";
	    } else {
		return "";
	    }
	} else {
	    return queryObject.getStatement() != null ? queryObject.getStatement().getTableName()
		       : "";
	}
    }
    
    /**
     * Loaded at most once per instance; later changes to the property are not picked up.
     */
    protected ArrayList<String> getIgnoredTypes() throws DriverException {
	if(ignoredTypes == null) {
	    ignoredTypes = loadIgnoreTypes(connection);
	}
	return ignoredTypes;
    }
    
    /**
     * The whole value is lower-cased before being split on commas, so matching in
     * filterIgnoredType is case-insensitive. An empty property yields an empty list, and a split
     * failure is rethrown as an RSB error that quotes the value.
     */
    private static ArrayList<String> loadIgnoreTypes(PropertySource connection) throws DriverException {
	String typeNames = connection.getConnectionProperty("ignoretypes");
	if (StringUtil2.isEmpty(typeNames)) {
	    return new ArrayList();
        } else {
	    typeNames = typeNames.toLowerCase();
	    try {
		return StringUtil2.toList(StringUtil2.split(typeNames, ','));
	    } catch (Exception ex) {
		throw ErrorFactory.create(ErrorSource.RSB, ex, "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].", new Object[]{
			    typeNames});
	    }
	}
    }
    
    /**
     * Returns null for a type the connection is configured to ignore and the name unchanged
     * otherwise.
     */
    protected String nullIfIgnoredType(String typeName) throws EvaluationException {
	return filterIgnoredType(typeName, getIgnoredTypes());
    }
    
    /**
     * A "*" entry ignores every type, and names are compared in lower case. With the list
     * ["datetime"], "DateTime" gives null and "int" gives "int". typeName must be non-null
     * whenever the list is non-empty.
     */
    protected static String filterIgnoredType(String typeName, List<String> ignoredTypes) {
	if(!ignoredTypes.isEmpty() && (ignoredTypes.contains("*") || ignoredTypes.contains(typeName.toLowerCase()))) {
	    return null;
	}
	return typeName;
    }

    /**
     * Resolved once: "JDBCODBC" is used when the connection supports multiple schemas or has no
     * schema name; otherwise the connection's schema name is used.
     */
    protected SchemaDescriptor getSchemaDescriptor()
	throws EvaluationException {
	if (schemaDescriptor == null) {
	    String schemaName;
	    if(connection.isOptionSet(DbOptions.SupportsMultipleSchemas)) {
		schemaName = "JDBCODBC";
	    } else {
		schemaName = connection.getSchemaName();
		if(StringUtil2.isEmpty(schemaName)) {
		    schemaName = "JDBCODBC";
		}
	    }
            schemaDescriptor = SchemaDescriptor.forName(schemaName);
        }
        return schemaDescriptor;
    }
    
    /**
     * Maps the arguments of a stored-procedure query to a Hashtable of parameter name to value.
     * Queries that are neither command type 4 nor a stored procedure get an empty table. The
     * procedure name is resolved first, then the parameter list is fetched if the caller did not
     * supply one, and then arguments are matched from the statement or, when there is none, from
     * the supplied parameters.
     */
    protected Hashtable buildProcParams(SQLQuery query,
                                                    QueryParameterCollection parameters,
                                                    SpParameterList paramsList) throws
        EvaluationException {
        SqlParser queryObject = query.getQuery();
        SqlTable spName = null;
        Hashtable paramsMap = new Hashtable();

        if (query.getCommandType() == COMMAND_TYPE_4 || queryObject.IsStoredProcedure()) {

            // With neither a CALL nor an EXEC form, the raw query text is parsed as a table
            // reference to get the procedure name.
            if (queryObject.getCallable() == null && queryObject.getExec() == null) {
                SqlTable table = null;
                String queryOriginal = queryObject.getOriginal();
                try {
                        SqlTokenizer tok = new SqlTokenizer(queryOriginal);
                        table = SqlTableParser.parseTable(tok);
                }
                catch (Exception e) {
                    // If parsing fails, the entire original text is used as the procedure name;
                    // spName is then non-null, which skips the build from the parsed table.
                    spName = SqlTable.createBuilder(queryOriginal).build();
                }
                // Reached with a parsed table only when parsing succeeded, since the fallback
                // above already set spName.
                if (spName == null) {
                    spName = SqlTable.createBuilder(table.getCatalog(),table.getSchema(),table.getName()).build();
                }
            } else {
                spName = queryObject.getStatement().getTable();
            }
            // When no parameter list is supplied, it is fetched from the connection by catalog,
            // schema and name; any failure is logged and then rethrown as an RSB error carrying
            // the original message.
            if (paramsList == null) {
                try {
                    SpParameterInfo[] values =
                        connection.
                        getProcedureParameters(spName.getCatalog(),
                                           spName.getSchema(),
                                           spName.getName());
                    paramsList = new SpParameterList(values);
                }
                catch (Exception ex) {
		    connection.getLogger().log(0, LogModules.DEFAULT, ex);
                    throw ErrorFactory.create(ErrorSource.RSB, ex,
                                "Getting ProcedureParameters failed. Error:{0}",
                                new Object[] {StringUtil2.getErrorMessage(ex)});
                }
            }

            // The parser turns string values into typed objects and the formatter turns them back
            // into strings; putParamNamed uses both to normalize numeric and timestamp arguments.
            LocaleFormatter formatter = connection.getFormatter();
            LocaleFormatter parser = connection.getParser();
            if (query.getQuery().getStatement() != null) {
                // For EXEC, each column is one argument. A named column is matched by name after
                // its '@' marker is trimmed; an unnamed column is matched by its position in the
                // parameter list.
                if (query.getQuery().getStatementType() == StatementType.EXEC) {
                    SqlCollection<SqlColumn> columns = query.getQuery().
                                                       getStatement().getColumns();
                    for (int i = 0; i < columns.size(); i++) {
                        SqlColumn col = columns.get(i);
                        Object val = ( (SqlValueExpression) col.getValueExpr()).
                                     getParameterValue();
                        SpParameterInfo paramInfo = null;
                        String columnName = col.getColumnName();
                        if (columnName != null) {
                            columnName = StringUtil2.trimChar(columnName, '@');
                            paramInfo = findParam(paramsList, columnName);
                        } else {
                            paramInfo = paramsList.getParamAt(i);
                        }
                        putParamNamed(paramsMap, columnName, val, paramInfo, formatter, parser);
                    }
                }
                else if (query.getQuery().getStatementType() == StatementType.CALL) {
                    SqlCollection<SqlValueExpression> arguments = query.
                                                                    getQuery().
                                                                    getStatement().
                                                                    getParameterList();
                    for (int i = 0; i < arguments.size(); i++) {
                        Object val = null;
                        SpParameterInfo paramInfo = null;
                        SqlValueExpression valueExpr = arguments.get(i);
                        val = valueExpr.getParameterValue();
                        if (valueExpr.isParameter()) {
                            // Named parameters are looked up by name
                            String paramName = valueExpr.getParameterName();
                            if (paramName != null) {
                                paramName = StringUtil2.trimChar(paramName, '@');
                            }
                            paramInfo = findParam(paramsList, paramName);
                        } else {
                            // Literal values are evaluated here and their string form replaces the
                            // raw parameter value read above.
                            val = valueExpr.evaluate().getValueAsString(null);
                            paramInfo = paramsList.getParamAt(i);
                        }
                        if (paramInfo == null) {
                            if(valueExpr.isParameter()) {
                        	throw ErrorFactory.create(ErrorSource.RSB, "The parameter '{0}' does not exist.",
                        		new Object[]{valueExpr.getParameterName()});
                            }
                            throw ErrorFactory.create(ErrorSource.RSB, "The parameter '{0}' does not exist.",
                        	    Integer.valueOf(i));
                        }
                        putParam(paramsMap, val, paramInfo, formatter, parser);
                    }
                }
                else
                {
                    // Any statement type other than EXEC or CALL cannot supply procedure
                    // arguments.
                    throw ErrorFactory.create(ErrorSource.RSB, "Retrieving SP args is failed. Query: " +
                        query.getQuery().getOriginal());
                }
            }
            else if (parameters != null) {
                // no statement available: match the supplied parameters by name
                for (QueryParameter quryParam : parameters)
                {
                    String paramName = quryParam.getName();
                    SpParameterInfo paramInfo;
                    int idx = paramName.indexOf("#");
                    if(idx > 0) {
                        paramInfo = findParam(paramsList, quryParam.getName().substring(0, idx));
                    } else {
                        paramInfo = findParam(paramsList, quryParam.getName());
                    }
                    putParamNamed(paramsMap, paramName,
                                  quryParam.getOriginalValue(), paramInfo, formatter, parser);
                }
            }
        }
        return paramsMap;
    }
    
    /**
     * Only the first matching prefix in the order getdeleted, get, post, merge, delete contributes
     * for each entry, compared without case. For example "post, Delete" gives 2 | 8 = 10. A null
     * split result gives 0.
     */
    protected int parseHttpMethods(String propValue)
	throws Exception {
	String[] methods = StringUtil2.split(propValue, true, ",", true);
	int result = 0;
	if (methods != null) {
	    for (String method : methods) {
		if (StringUtil2.startsWithIgnoreCase(method, "getdeleted")) {
		    result |= GETDELETED_FLAG;
		} else if (StringUtil2.startsWithIgnoreCase(method, "get")) {
		    result |= GET_FLAG;
		} else if (StringUtil2.startsWithIgnoreCase(method, "post")) {
		    result |= POST_FLAG;
		} else if (StringUtil2.startsWithIgnoreCase(method, "merge")) {
		    result |= MERGE_FLAG;
		} else if (StringUtil2.startsWithIgnoreCase(method, "delete")) {
		    result |= DELETE_FLAG;
                }
            }
        }
        return result;
    }

    /**
     * The view check runs before the zero check: any write statement is rejected when the
     * capability is exactly GET_FLAG, even though 0 would skip every other test. Insert, update
     * and delete then each require their own bit; for example capability 3 (GET | POST) rejects an
     * UPDATE because the MERGE bit is clear. Finally, a non-empty customizer message fails the
     * statement even when its bit is set.
     */
    protected void checkTableCapabilities(SqlParser queryObject, 
	int capability) throws Exception {
	ErrorCustomizer customizer = 
		(ErrorCustomizer)connection.getOptionObject(
						DbOptions.TableCapabilityErrorCustomizer);
	String errMsg = customizer == null ? null : 
		    customizer.customize(connection, queryObject, queryObject.getStatementType());
	if ((queryObject.getInsert() != null || queryObject.getUpsert() != null
	     || queryObject.getUpdate() != null || queryObject.getDelete() != null) &&
	    capability == GET_FLAG) {
	    throw ErrorFactory.create(ErrorSource.RSB, appendWithSpace(
		    "Views cannot be updated.", errMsg));
	}
        if(capability == 0) {
            return;
	}
	if(queryObject.getInsert() != null) {
	    if((capability & POST_FLAG) == 0) {
		throw ErrorFactory.create(ErrorSource.RSB, appendWithSpace(
		    "Unable to perform '{0}' operation on '{1}' table.", errMsg),
		new Object[]{"INSERT", queryObject.getStatement().getTableName()});
	    }
	} else if(queryObject.getUpdate() != null) {
	    if((capability & MERGE_FLAG) == 0) {
		throw ErrorFactory.create(ErrorSource.RSB, appendWithSpace(
		    "Unable to perform '{0}' operation on '{1}' table.", errMsg),
		new Object[]{"UPDATE", queryObject.getStatement().getTableName()});
	    }
	} else if(queryObject.getDelete() != null) {
	    if((capability & DELETE_FLAG) == 0) {
		throw ErrorFactory.create(ErrorSource.RSB, appendWithSpace(
		    "Unable to perform '{0}' operation on '{1}' table.", errMsg),
		new Object[]{"DELETE", queryObject.getStatement().getTableName()});
	    }
	}
	if(errMsg != null) {
	    throw ErrorFactory.create(ErrorSource.RSB, appendWithSpace(
		    "Unable to perform '{0}' operation on '{1}' table.", errMsg),
		new Object[]{ConnectionStringParser.typeName(queryObject.getStatementType()),
		queryObject.getStatement().getTableName()});
	}
    }

    /**
     * Joins the two messages with a single space unless the extra message is empty or already
     * starts with one; "A." with "B" gives "A. B" and "A." with " B" gives "A. B".
     */
    private String appendWithSpace(String mainMsg, String errMsg) {
	if(StringUtil2.isEmpty(errMsg)) {
	    return mainMsg;
	}
	if(errMsg.startsWith(" ")) {
	    return mainMsg + errMsg;
	}
	return mainMsg + " " + errMsg;
    }

    /**
     * Write statements get a paging mode (insert or upsert 1, update or merge 2, delete 3,
     * get-deleted 4), while procedures and reads keep 0. Only reads with a caching paging type may
     * return an existing cached result set. Otherwise a page reader is opened with the query
     * rewritten for the cache options, and the reader is closed before any build error is
     * rethrown.
     */
    protected IResultSet runStatement(IDataStatement stmnt, SQLQuery query,  
	QueryParameterCollection parameters, int pagingType,
	String resource, Hashtable properties) throws Exception {
        // operation kind: 1 insert, 2 update, 3 delete, 4 get deleted
        int pagingMode = 0;
        int commandType = query.getCommandType();
        SqlParser queryObject = query.getQuery();
        if (commandType == COMMAND_TYPE_4 || queryObject.IsStoredProcedure()) {
        } else {
            if (queryObject.getStatementType() == StatementType.UPDATE || queryObject.getStatementType()==StatementType.MERGE) {
                pagingMode = 2;
            } else if (queryObject.getStatementType() == StatementType.INSERT || queryObject.getStatementType()==StatementType.UPSERT) {
                pagingMode = 1;
            } else if (queryObject.getStatementType() == StatementType.DELETE) {
                pagingMode = 3;
            } else if (queryObject.getStatementType() == StatementType.GETDELETED) {
                pagingMode = 4;
            }
            if(pagingMode == 0 && PagingFlags.usesCache(pagingType)) {
		SqlParser selectQuery = stmnt.getQuery().getQuery();
		StatementFactory factory = new StatementFactory();
		StatementBase statement = 
			factory.createStatement(connection, selectQuery);
		// The exact-class test means subclasses of CachedStatement never take this shortcut. The
		// statement is built from the statement's own query, not from the query argument.
		if(statement.getClass() == CachedStatement.class) {
		    IResultSet rs = ((CachedStatement)statement).getResultSet();
		    if(rs != null) {
			return rs;
		    }
		}
	    }
        }
        PageReader pageReader = null;
        try {
            pageReader = openPageReader(stmnt, 
        	ConnectionStringParser.rewriteQuery(query, connection.getCacheOptions()), 
        	parameters, pagingType, pagingMode, resource, properties);
            return buildResultSet(query, pagingType, pageReader);
        }catch(Exception ex) {
    	    // When openPageReader itself throws, pageReader is still null and there is nothing to
    	    // close.
    	    if(pageReader != null) {
    		pageReader.close();
    	    }
    	    throw ex;
        }
    }

    /**
     * Builds the result set for an open page reader. Rewritten queries get a TrackedResultSet,
     * which is returned directly unless the reader prefetches. Columns come from schema rows when
     * present, otherwise from the SELECT or get-deleted statement. Other statements return an
     * empty-column result that only carries the affected row count. The result is wrapped, opened
     * on the reader, and registered with this watcher.
     */
    protected IResultSet buildResultSet(SQLQuery query, int pagingType, 
	PageReader pageReader) throws Exception {
	SqlParser queryObject = query.getQuery();
	boolean needTracking = false;
	if(ConnectionStringParser.needsRewrite(query, connection)) {
	    TrackedResultSet rs = new TrackedResultSet(connection, pageReader, query);
	    rs.build();
	    // With a prefetching reader, building continues with needTracking set, so that schema rows
	    // are filtered from the live rows below.
	    if(!(pageReader instanceof PrefetchPageReader)) {
		return rs;
	    }
	    needTracking = true;
	}
        // Used for column naming and batch recording; "DUMMY" stands in whenever no table can be
        // resolved.
        SqlTable spName = getTargetTable(queryObject, query.getCommandType());
        int rowsAffected = -1;
        if (spName == null) {
            spName = SqlTable.createBuilder("DUMMY").build();
        }
        List<Row> actualRows = null;
	RowSource rowSource = null;
        // A row-source reader streams rows, so they are loaded eagerly only when it has no source
        // and no next-row key; other readers are always read eagerly.
        if(pageReader instanceof RowSourcePageReader) {
            if(pageReader.hasRowSource()) {
        	rowSource = ((RowSourcePageReader)pageReader).getRowSource();
            }
            if(rowSource == null) {
        	if(pageReader.getNextRowKey() == null) {
        	    actualRows = pageReader.getRows();
        	}
            }
        } else {
            actualRows = pageReader.getRows(); 
        }
        // A pending next-row key means rows arrive later, so the eager list starts empty, and
        // write statements report 0 affected rows instead of -1.
        if(pageReader.getNextRowKey() != null) {
            actualRows = new ArrayList<Row>();
            if(queryObject.getStatement() != null) {
                if(queryObject.getUpdate() != null ||
                   queryObject.getInsert() != null ||
                   queryObject.getDelete() != null) {
                   rowsAffected = 0;
                }
            }
        }
        AffectedRowsTracker tracker = createAffectedRowsTracker();
        // Simple statements short-circuit here; the reader is not needed for their result and is
        // closed before returning.
        TableResultSet tableResultSet = tryAffectedRowsResult(query, spName, tracker);
        if(tableResultSet != null) {
            pageReader.close();
            return tableResultSet;
        }
        List<Row> schemaRows = pageReader.getRowsCopy();
	// Only rows whose "@isschema" value is non-empty are treated as schema rows for a tracked
	// prefetch read.
	if(needTracking) {
	    List<Row> rows = pageReader.getRows();
	    schemaRows = new ArrayList<Row>();
	    for(int i=0; i<rows.size(); i++) {
		Row row = rows.get(i);
		String val = row.get("@isschema");
		if(!StringUtil2.isEmpty(val)) {
		    schemaRows.add(rows.get(i));
		}
	    }
	}
        // The tracker is consulted only when rows exist, so an empty or deferred list keeps
        // rowsAffected at -1, or at 0 when set above.
        if(actualRows != null) {
            if(actualRows.size() != 0) {
                rowsAffected = tracker.countAffected(connection, query, actualRows);
            }
        }
        SqlQueryStatement statement = null;
        MetadataSource meta;
        Hashtable params = null;
        boolean flexible = connection.getOption(DbOptions.FlexibleSchema, false);
        // Schema rows take precedence and describe the columns directly, bypassing the SELECT
        // metadata path.
        if(schemaRows != null && schemaRows.size()>0) {
            ColumnInfo[] infos = ColumnInfoBuilder.buildColumns(connection, spName.getName(), schemaRows);
            statement = ColumnInfoBuilder.buildStatement(infos, spName, false, queryObject.getStatement());
            meta = new ColumnMetadataSource(statement.getColumns(), infos);
        } else {
            if(queryObject.getSelect() != null) {
                params = connection.getStatementParams(queryObject.getStatement());
                // An asterisk select is expanded through SelectBuilder using the statement
                // parameters, so every column is named.
                if(queryObject.getSelect().isAsteriskQuery()) {
                    statement = SelectBuilder.build(queryObject,
                                                    params,
                                                    null,
                                                    connection.getSelectOptions()).getSelect();
                } else {
                    statement = queryObject.getSelect();
                }
            } else if (queryObject.getGetDeleted() != null) {
                flexible = true;
                params = connection.getStatementParams(queryObject.getStatement());
                StringBuilder builder = new StringBuilder();
                if(actualRows != null && actualRows.size() > 0) {
                    String deleteBy = actualRows.get(0).get("DELETEBY");
                    if (!StringUtil2.isEmpty(deleteBy)) {
                        String fields[] = StringUtil2.split(deleteBy, true, ',');
                        for (String deletedField: fields) {
                            if (builder.length() > 0) {
                                builder.append(", ");
                            }
                            builder.append("[").append(deletedField).append("]");
                        }
                    }
                }

               String tablePart = spName.getName();

               if (builder.length() > 0) {
                  statement = SqlParser.Parse("SELECT " + builder.toString() + " FROM [" + tablePart + "]").getSelect();
               } else  {
                  // no DELETEBY columns: use the resource's own schema
                  ColumnLookup columnLookup = (ColumnLookup) params.get(tablePart.toLowerCase());
                  statement = ColumnInfoBuilder.buildStatement(columnLookup, tablePart, true, queryObject.getStatement()).getSelect();
               }

            } else {
                // Other statements, such as writes and procedure calls, record the batch, release
                // the reader, and return a result that has no columns and only the affected row
                // count.
                recordBatch(spName, actualRows, rowsAffected, query.getBatchId());
                SqlStatement noStatement = null;
                    List noRows = null;
                pageReader.close();
                AbstractResultSet resultSet = new TableResultSet(this.connection, noStatement, noRows);
                resultSet.setRowsAffected(rowsAffected);
                resultSet.initColumns(new SqlCollection<SqlColumn>());
                return resultSet;
            }
            meta = new ColumnInfoResolver(connection, statement, params, flexible);
        }
        AbstractResultSet resultSet;
        // Row sources feed a RowSourceResultSet; otherwise a TableResultSet is built, with join
        // column naming options defaulting to short names and alias prefixes on.
        if(rowSource != null) {
            resultSet = new RowSourceResultSet(this.connection, statement, rowSource);
        } else {
            resultSet = new TableResultSet(this.connection, statement, actualRows);
            boolean fullLength = connection.getOption(DbOptions.ADOOpsFullColumnNameForJoins, false);
            boolean aliasPrefix = connection.getOption(DbOptions.ADOOpsTableAliasAsPrefix, true);
            ((TableResultSet)resultSet).setFullColumnNames(fullLength);
            ((TableResultSet)resultSet).setTableAliasPrefix(aliasPrefix);
            ((TableResultSet)resultSet).setJoinQuery(queryObject.getStatement() == null ? false : queryObject.getStatement().isJoinQuery());
        }
        resultSet.setMetadataSource(meta);
        resultSet.setRowsAffected(rowsAffected);
	resultSet.setIgnoreTypeErrors(
	    connection.getConnectionProperty("ignoretypeerrors"));
	resultSet.initialize(params);
	// -1 is passed unless the paging type prefetches, in which case MaxCachePageCount (default 5)
	// caps the number of cached pages.
	int maxPageSize = -1;
	if(PagingFlags.usesPrefetch(pagingType)) {
	    maxPageSize = connection.getOption(DbOptions.MaxCachePageCount, 5);
	}
        IResultSet pagedResult = 
                new PagedResultSetWrapper(connection, resultSet).open(pageReader, maxPageSize).build();
        // Registering this watcher is what routes later page events to onNextPage.
        pagedResult.addNextPageWatcher(this);
        return pagedResult;
        
    }
    
    /**
     * Applies only to statements the parser reports as simple; the result has no statement and no
     * rows. The affected count comes from the tracker, and rows from the bulk results table are
     * recorded with the batch. Any other query returns null so that buildResultSet continues.
     */
    private TableResultSet tryAffectedRowsResult(SQLQuery query, SqlTable spName, AffectedRowsTracker tracker) throws Exception
    {
        if(query != null && query.getQuery() != null) {
            if(ConnectionStringParser.isSimpleStatement(query.getQuery().getStatement())) {
                TableResultSet tableResultSet = new TableResultSet(this.connection, null, (List)null);
                int rowsAffected = tracker.countAffected(connection, query);
                
                tableResultSet.setRowsAffected(rowsAffected);
                
                List<Row> resultRows = this.connection.getBulkContext().getTableSet()
                	.lookup(BulkTableManager.RESULTS_TABLE, false).getRows();
                
                recordBatch(spName, resultRows, rowsAffected, query.getBatchId());
                
                return tableResultSet;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }
    
    /**
     * For procedure commands, the original text is parsed, and a name with at least three parts is
     * reduced to its last part; shorter names fall through to "DUMMY". Other commands use the
     * statement's table, or "DUMMY" when there is none.
     */
    private SqlTable getTargetTable(SqlParser queryObject, int commandType)
        throws Exception
    {
        if (commandType == COMMAND_TYPE_4)
        {
            SqlTokenizer tok = new SqlTokenizer(queryObject.getOriginal());
            SqlTable table = SqlTableParser.parseTable(tok);
            if (table.getParts().length >= 3)
                return SqlTable.createBuilder(table.getName()).build();
        }
        else if (queryObject.getStatement() != null)
        {
            return queryObject.getStatement().getTable();
        }
        return SqlTable.createBuilder("DUMMY").build();
    }

    /**
     * Hands the table, batch id, rows and affected count to the connection's batch writer.
     */
    private void recordBatch(SqlTable tableName, List<Row> actualRows,
                             int rowsAffected, String batchId) throws EvaluationException
    {
        connection.getBatchWriter().writeBatch(tableName, batchId, actualRows, rowsAffected);
    }
    
    /**
     * Builds a request context and a plan that writes into a new collector, wraps them in a
     * provider, drives the provider through RetrySettings.dispatch(true), and then returns the
     * provider's rows.
     */
    protected List<Row> getPageSource(IDataStatement stmnt, SQLQuery query,
	    QueryParameterCollection parameters, int pagingType, Object rootPath,
            Hashtable params, int pagingMode, RequestType requestType) throws Exception {
	ResultCollector collector = new ResultCollector();
	RequestContext request = new RequestContext(stmnt, query, parameters,
	    pagingType, rootPath, pagingMode, requestType, params);
	RequestExecutor executor = getMetaDataExecutor();
	ExecutionPlan plan = executor.createPlan(request, collector);
	ResultProvider provider = newProvider(plan, rootPath, params);
	RetrySettings settings = new RetrySettings(connection, provider);
	settings.dispatch(true);
	return provider.getRows();
    }
    
    /**
     * The order matters: the handler is initialised with this access and the request context,
     * dispatched through RetrySettings, and only then run, after which its result is read.
     */
    protected HandlerResult executeWithHandler(IDataStatement stmnt, SQLQuery query,
	    QueryParameterCollection parameters, int pagingType, Object rootPath,
            Hashtable params, int pagingMode, RequestType requestType, 
            ResultHandler handler) throws Exception {
	handler.init(this,
	    new RequestContext(stmnt, query, parameters,
	    pagingType, rootPath, pagingMode, requestType, params));
	RetrySettings settings = new RetrySettings(connection, handler);
	settings.dispatch(true);
	handler.run();
	return handler.getResult();
    }
    
    /**
     * The bin path is the config folder itself if it holds any *.dll, otherwise its "bin"
     * subfolder if that exists and holds any; otherwise it stays null. Exceptions during the
     * lookup are swallowed and also leave it null.
     */
    public static ConnectionLocator buildLocator(PropertySource connection) throws EvaluationException {
	String binPath = null;
	try {
	    String rscRoot = StringUtil2.normalizePath(
		connection.getConfigPath());
	    if(!StringUtil2.isEmpty(rscRoot)) {
		String binSub = StringUtil2.appendSuffix(rscRoot, "bin");
		if(StringUtil2.matchFiles(rscRoot, "*.dll").length != 0) {
		    binPath = rscRoot;
		} else if(StringUtil2.exists(binSub) && 
		    StringUtil2.matchFiles(binSub, "*.dll").length != 0) {
		    binPath = binSub;
		}
	    }
	}catch(Exception ex) {
	}
	return new ConnectionLocator(null, binPath, defaultSettings(), 8);
    }
    
    protected String resolveCatalog(String catalog) {
	return catalogOrDefault(connection, catalog);
    }
    
    /**
     * Only null falls back to the connection's catalog; an explicit value, including an empty
     * string, is returned unchanged.
     */
    protected static String catalogOrDefault(PropertySource connection, String catalog) {
	if (null != catalog) {
	    return catalog;
        }
        return connection.getCatalogName();
    }
    
    protected String resolveSchema(String schema) {
	return schemaOrDefault(connection, schema);
    }
    
    /**
     * Only null falls back to the connection's schema; an explicit value is kept as given.
     */
    protected static String schemaOrDefault(PropertySource connection, String schema) {
	if (null != schema) {
	    return schema;
        }
        return connection.getSchemaName();
    }
    
    /**
     * Drops one trailing "/" and then a trailing "db.rsc" before joining. For example ("/root/",
     * "Orders") gives "/root/Orders", ("/root", "/x") gives "/root/x", and an empty resource
     * returns the item unchanged.
     */
    protected static String  joinPath(String resource, String item) {
	if(resource.endsWith("/")) {
	    resource = resource.substring(0, resource.length() -1);
	}
	if(resource.endsWith("db.rsc")) {
	    resource = resource.substring(0, resource.length() -"db.rsc".length());
	}
	if(item.startsWith("/")) {
	    return resource+item;
	} else if(!StringUtil2.isEmpty(resource)) {
	    return resource + "/" + item;
	}
	return item;
    }

    /**
     * Created on first use and shared by every instance; every caller receives the same mutable
     * table.
     */
    public static Hashtable DEFAULT_PARAMS;
    protected static Hashtable getDefaultParams() {
	if(DEFAULT_PARAMS == null) {
	    DEFAULT_PARAMS = new Hashtable();
	    DEFAULT_PARAMS.put("@info","1");
	}
	return DEFAULT_PARAMS;
    }
    
    /**
     * The list holds alternating keys and values. An empty key or value is ignored, and an
     * existing key, matched without case, has its value replaced: ["a","1"] with ("A","2") becomes
     * ["a","2"]; a new key appends both entries.
     */
    protected static void setKeyValue(List<String> list, String key, String value) {
	if(StringUtil2.isEmpty(key) || StringUtil2.isEmpty(value)) {
	    return;
	}
	if(list == null) {
	    list = new ArrayList();
	}
	int idx = indexOfKey(list, key);
	if(idx > -1) {
	    list.set(idx+1, value);
	    return;
	}
	list.add(key);
	list.add(value);
    }
    
    /**
     * Steps by two so that only key positions are compared; the returned index is the key's
     * position, and its value sits at index + 1.
     */
    protected static int indexOfKey(List<String> list, String key) {
	int count = list.size();
	String candidate;
	for(int i=0; i<count; i+=2) {
	    candidate = list.get(i);
	    if(key.equalsIgnoreCase(candidate)) {
		return i;
	    }
	}
	return -1;
    }
    private static SettingsHolder defaultSettings() {
	return SettingsFactory.create();
    }

    /**
     * Synchronous provider over the shared executor and the given plan.
     */
    public ResultProvider newProvider(ExecutionPlan plan, Object root,
	    Hashtable params) throws EvaluationException {
	return new SyncResultProvider(getMetaDataExecutor(), 
	    plan, root, params);
    }
    
    public ResultProvider newProviderWithHandler(ExecutionPlan plan, Object root,
	    Hashtable params, HandlerResult handler) throws EvaluationException {
	return new HandlerResultProvider(getMetaDataExecutor(), 
	    plan, root, params, handler);
    }

    /**
     * UseNewHttpApi, off by default, selects the HTTP provider; otherwise the legacy provider,
     * which also receives the query, is used.
     */
    public ResultProvider newQueryProvider(ExecutionPlan plan, Object root,
	    SQLQuery query, Hashtable params, RequestOptions options) throws EvaluationException {
	boolean useNewApi = connection.getOption(DbOptions.UseNewHttpApi, false);
	if(useNewApi) {
	    return new HttpResultProvider(getMetaDataExecutor(),
		 plan, root, params, options);
	}
	return new LegacyResultProvider(getMetaDataExecutor(),
	    plan, root, params, query, options);
    }

    /**
     * With the SEQUENTIAL bit set, the plan is built without a collector and read sequentially;
     * any other mode gets a buffered reader whose plan fills a collector.
     */
    PageReader createPageReader(int mode, RequestContext context) throws EvaluationException {
	if((mode & StatementMode.SEQUENTIAL) > 0) {
	    ExecutionPlan plan =
		getMetaDataExecutor().createPlan(context, null);
	    return new SequentialPageReader(this, connection, plan,
		context.getHashtable(),
		context.getQuery(),
		context.getStatement(),
		context.getObject(),
		context.getRequestType());
	}
	ResultCollector collector = new ResultCollector();
	ExecutionPlan plan =
	    getMetaDataExecutor().createPlan(context, collector);
	return new BufferedPageReader(this, connection, plan,
	    context.getHashtable(),
	    context.getQuery(),
	    context.getStatement(),
	    context.getObject(),
	    context.getRequestType());
    }
    
    /**
     * A page-provider factory class from the options takes precedence. Errors while creating it
     * are ignored unless ErrorFactory reports them as fatal, in which case they are wrapped and
     * thrown. Otherwise the resolved paging mode is checked in fixed order: PREFETCH, then
     * CLIENT_PAGING, then NO_CACHE, and finally createPageReader for the remaining modes.
     */
    public PageReader openPageReader(IDataStatement stmnt, SQLQuery query,
	    QueryParameterCollection parameters, int pagingType, int pagingMode, 
	    String resource, Hashtable properties) 
	throws EvaluationException {
	RequestContext context = new RequestContext(stmnt, query, parameters,
	    pagingType, resource, pagingMode, RequestType.CALL_TABLE_DATA, properties);
	try {
	    Class providerCls = (Class)connection.getOptionObject(DbOptions.PageProviderFactory);
	    PageProvider provider = providerCls == null ? null : (PageProvider)providerCls.newInstance();
	    if(provider != null) {
		ExecutionPlan plan =
		getMetaDataExecutor().createPlan(context, new ResultCollector());
		return provider.create(this, connection, plan,
		context.getHashtable(),
		context.getQuery(),
		context.getStatement(),
		context.getObject(),
		context.getRequestType());
	    }
	}catch(Exception e) {
	    if(ErrorFactory.isFatal(e)) {
		throw ErrorFactory.wrap(e);
	    }
	}
	int mode = 
	    ((StatementMode)connection.
	    getOption(DbOptions.PagingMode, StatementMode.NONE_MODE)).resolveMode(connection, stmnt);
	if((mode & StatementMode.PREFETCH) > 0) {
	    ResultCollector collector = new ResultCollector();
	    ExecutionPlan plan =
		getMetaDataExecutor().createPlan(context, collector);
	    return new PrefetchPageReader(this, connection, plan,
		context.getHashtable(),
		context.getQuery(),
		context.getStatement(),
		context.getObject(),
		context.getRequestType());
	} 
	// Client paging pairs a reader created in NONE mode, cast to SimplePageReader, with a
	// sequential reader, and each has its own plan.
	if((mode & StatementMode.CLIENT_PAGING) > 0) {
	    SimplePageReader cachedReader = 
		(SimplePageReader)createPageReader(StatementMode.NONE, context);
	    ExecutionPlan plan =
		getMetaDataExecutor().createPlan(context, null);
	    SequentialPageReader lazyReader = new SequentialPageReader(this, connection, plan,
		context.getHashtable(),
		context.getQuery(),
		context.getStatement(),
		context.getObject(),
		context.getRequestType());
	    return new CombinedPageReader(connection, cachedReader, lazyReader);
	}
	if((mode & StatementMode.NO_CACHE) > 0) {
	    ResultCollector collector = new ResultCollector();
	    ExecutionPlan plan =
		getMetaDataExecutor().createPlan(context, collector);
	    return new NoCachePageReader(this, connection, plan,
		context.getHashtable(),
		context.getQuery(),
		context.getStatement(),
		context.getObject(),
		context.getRequestType());
	}
	return createPageReader(mode, context);
    }
    
    /**
     * A tracker class from the options is instantiated when set; any creation failure silently
     * falls back to DefaultAffectedRowsTracker.
     */
    private AffectedRowsTracker createAffectedRowsTracker() {
	try {
	    Class trackerCls = (Class)connection.getOptionObject(DbOptions.AffectedRowsTracker);
	    if(trackerCls != null) {
		return (AffectedRowsTracker)trackerCls.newInstance();
	    }
	}catch(Exception e) {
	}
	return new DefaultAffectedRowsTracker();
    }

    /**
     * Built from the original settings with this object as the access, and kept for the life of
     * the instance.
     */
    public RequestExecutor getMetaDataExecutor() {
	if(metaDataExecutor == null) {
	    metaDataExecutor = new RequestExecutor(this.connectionFactory, this);
	}
	return metaDataExecutor;
    }

    /**
     * Builds column metadata for procedure output. Parameters with direction 3 come first; then
     * columns come from the first row's parameter map if it has one, otherwise from the keys of
     * every row. All generated columns are typed "string" with size "2000", and positions count up
     * from 0.
     */
    private ColumnLookup buildColumnInfo(String spCatalog, String spSchema, 
                                  String spName, List<Row> rows) throws Exception {
	SpParameterList paramList = connection.getParamList(spCatalog, spSchema, spName);
	List infos = new ArrayList();
        List columnNames = new ArrayList();
	ColumnInfo info;
	if(paramList.size() > 0) {
	    for(int i=0; i<paramList.size(); i++) {
		int direction = paramList.getDirection(i);
		// result columns of the procedure
		if(direction == 3) {
		    String catalog = paramList.getCatalog(i);
		    String schema = paramList.getSchema(i);
		    String tableName = paramList.getTable(i);
		    String colName = paramList.getParamName(i);
		    int length = paramList.getLength(i);
		    int scale = paramList.getPrecision(i);
		    String typeName = ColumnInfoFactory.toSqlTypeName(paramList.getTypeName(i));
		    info = ColumnInfoFactory.create(catalog, schema, 
			tableName, colName, length+"", 
                        scale, typeName, 
			false, true, null, "", "", "", false, null, false);
		    infos.add(info);
                    columnNames.add(colName);
		}
	    }
	}
        String catalog = spCatalog;
        if (catalog == null) {
            catalog = connection.getCatalogName();
        }
        String schema = spSchema;
        if (schema == null) {
            schema = connection.getSchemaName();
        }
	String typeName = "string";
        int position = 0;
        HashMap params = null;
        // The first row must be a ParamMapHolder for this cast to succeed.
        if (rows != null && rows.size() > 0 && ((ParamMapHolder)rows.get(0)).hasMap()) {
            params = ((ParamMapHolder)rows.get(0)).getMap();
        }
        if (params != null) {
            ParamNameList namesList = new ParamNameList(params);
            namesList.load();
            for (int i = 0; i < namesList.size(); i++) {

                info = ColumnInfoFactory.create(catalog, schema, spName, namesList.get(i), "2000",
                                                position++,
                                                typeName, false, true, null,
                                                "", "", "", false, null, false);
                infos.add(info);
            }
        } else {

            for(Row row : rows) {
                String[] names = row.keys();
                for (int i = 0; i < names.length; i++) {
                    String columnName = names[i];
                    // params is always null in this branch, so the count is the number of values
                    // the row holds under that key; boolean mode collapses it to 0 or 1.
                    int columnCount = params == null ? row.count(columnName) : 1;
                    if(connection.isBooleanMode()) {
                        columnCount = columnCount > 0 ? 1 : 0;
                    }
                    // A key seen three times adds "Tag#" and then "Tag#1", "Tag#2" and "Tag#3".
                    // Because containsPrefix matches by prefix, a later plain "Tag" is skipped
                    // once "Tag#" exists.
                    if(columnCount > 1) {
                        String colName = columnName + "#";
                        if(!containsPrefix(columnNames, colName)) {
                            info = ColumnInfoFactory.create(
                                catalog, schema, spName, colName, "2000",
                                position++,
                                typeName, false, true, null, "", "", "", false, null, false);
                                infos.add(info);
                            columnNames.add(colName);
                        }
                    }
                    for(int j=0; j<columnCount; j++) {
                        String itemName;
                        if(columnCount > 1) {
                            itemName = columnName + "#"
                                + StringUtil2.intToString(j + 1);
                        } else {
                            itemName = columnName;
                        }
                    if(!StringUtil2.startsWithIgnoreCase(itemName, ROWS_NEXT_KEY) && !containsPrefix(columnNames, itemName)) {
                        info = ColumnInfoFactory.create(
                                catalog, schema, spName, itemName, "2000",
                                position++,
                                typeName, false, true, null, "", "", "", false, null, false);
                        infos.add(info);
                        columnNames.add(itemName);
                    }
                    }
                }
            }
        }
        ColumnInfo[] columns = (ColumnInfo[])infos.toArray(new ColumnInfo[infos.size()]);
        return new ColumnLookup(columns);
    }

    /**
     * Case-insensitive test of whether any collected name starts with the candidate, so "Name"
     * counts as present if "NameFull" was already collected.
     */
    private boolean containsPrefix(List<String> values, String value) {
        boolean res = false;
        for (String s : values) {
            if(StringUtil2.startsWithIgnoreCase(s, value)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Whether the first row carries the schema marker.
     * @param rows List<Row>
     * @return boolean
     */
    private boolean hasSchemaRow(List<Row> rows) {
        if(rows != null && rows.size()>0) {
            Row row = rows.get(0);
            // An EvaluationException while reading the marker counts the same as a missing marker.
            try {
        	if(row.get("@isschema") == null) {
        	    return false;
        	}
        	return true;
            } catch (EvaluationException ex) {
        	return false;
            }
        }
        return false;
    }
    /**
     * Stores under the parameter's own name, taken from paramInfo.
     */
    private void putParam(Hashtable params, Object value, SpParameterInfo paramInfo, 
	LocaleFormatter formatter, LocaleFormatter parser) throws EvaluationException{
	putParamNamed(params, null, value, paramInfo, formatter, parser);
	}
    
    /**
     * Null values are skipped entirely. The key is the explicit name, or paramInfo's name when none is
     * given, and the type defaults to VARCHAR without paramInfo. Strings for DECIMAL, DOUBLE, FLOAT or
     * TIMESTAMP parameters are parsed and reformatted so that they follow the formatter's
     * conventions, and are kept raw when parsing yields null. Streams are stored as they are, and
     * other objects are formatted as strings.
     */
    private void putParamNamed(Hashtable params, String paramName, Object value, SpParameterInfo paramInfo, 
	LocaleFormatter formatter, LocaleFormatter parser) throws EvaluationException{
	if(value == null) {
	    return;
	}
        Object data = null;
        int sourceType = Types.VARCHAR;
        String key = paramName;
        int size = 0;
	if(paramInfo != null) {
	    sourceType = paramInfo.getDataType();
	    // The parameter's scale is passed as the size for parsing.
	    size = paramInfo.getScale();
            if(key == null) {
                key = paramInfo.getParameterName();
            }
	}
	if(value instanceof String) {
	    String strValue = null;
	    if(Types.DECIMAL == sourceType ||
		Types.DOUBLE == sourceType ||
		Types.FLOAT == sourceType ||
		Types.TIMESTAMP == sourceType){
		try {
		    data = parser.convertToObject((String)value, sourceType, size);
		    if(data != null) {
			strValue = formatter.convertToString(data);
		    } else {
			strValue = (String)value;
		    }
		    }catch(Exception ex) {
			throw ex;
		    }
	    } else {
		strValue = (String)value;
	    }
	    params.put(key, strValue);
	} else if(value instanceof Row) {
	    Row row = (Row)value;
	    // Array parameters expand to one entry per element: a Row with two "array_value" entries
	    // under key "Ids" stores "Ids#1" and "Ids#2".
	    int count = row.count("array_value");
	    for(int i=0; i<count; i++) {
		params.put(key + "#"
		    + (i+1),row.valueAt("array_value", i));
	    }
	} else if(value instanceof InputStream) {
	    params.put(key, value);
	} else if(value instanceof OutputStream) {
	    params.put(key, value);
	} else {
	    params.put(key, formatter.convertToString(value));
	}
    }

    /**
     * Every statement type other than SELECT and GETDELETED counts as a write, including EXEC and
     * CALL.
     */
    private static boolean isWriteQuery(SQLQuery query) {
        StatementType stType = query.getQuery().getStatementType();
        return stType!=StatementType.SELECT && stType != StatementType.GETDELETED;
    }
    
    /**
     * Returns null when the name is not in the list, and callers decide whether that is an error.
     */
    private SpParameterInfo findParam(SpParameterList list, String colName)
                throws EvaluationException {
            int idx = list.indexOfName(colName);
            SpParameterInfo param = null;
            if(idx > -1) {
                param = list.get(idx);
            }
            return param;
        }

}
