/*
 * Plans and runs INSERT statements, and UPSERT statements in the batch, bulk and row-by-row paths.
 * planExecution checks and normalizes the statement, checks table and column rules, and stores an
 * execution mode in batchMode. execute then either sends the statement as one query, stages the
 * rows through the bulk table manager and copies them with INSERT ... SELECT, hands one
 * parameterized statement per row to a batch manager, or runs one parameterized statement per row
 * and adds up the affected counts. The methods share targetTable, queryPlan, the cached
 * columnInfos and lastResultSet. When the UpdateLastResultInfo property is set, outcomes are also
 * written to the bulk manager's results table.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.IBatchOperationMgr;
import cdata.sql.IDataAccess;
import cdata.sql.IDataMetadata;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.NormalizationOption;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;
import cdata.sql.SqlXsertStatement;
import cdata.sql.StatementType;
import cdata.sql.TableInfo;

import java.util.List;
import java.util.Vector;

public class InsertCommand extends StatementBase {

    /**
     * Execution modes used by execute; MODE_MULTIPLE, and any value not listed here, runs
     * executeRowByRow.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_BULK = 1;
    public static final int MODE_MULTIPLE = 2;
    public static final int MODE_BATCH_MANAGER = 3;

    /**
     * Set only by planExecution through chooseExecutionMode; under direct execution planning
     * returns early, so the command keeps MODE_NONE and runs as a single query.
     */
    protected int batchMode;
    /**
     * Option key read by chooseExecutionMode; its string value (NONE, BULK, MULTIPLE or
     * BATCH_MANAGER, in any case) overrides the mode that determineMode picks.
     */
    protected DbOptions insertOptimization = DbOptions.InsertOptimizationBehavior;
    /**
     * Filled on the first call to getColumnInfos and not reset anywhere in this class, so later
     * calls return the same array.
     */
    protected ColumnInfo[] columnInfos;
    /**
     * Set by configure; when true, executeBatchManager clears each record's parameter collection
     * right after adding it to the batch.
     */
    protected boolean preBuildBatchParams = false;
    /**
     * Zero means not yet resolved; getBatchSize resolves it on demand.
     */
    protected int batchSize = 0;
    /**
     * When true, a failed metadata lookup in the batch, bulk and row-by-row paths falls back to
     * column types taken from the inserted values.
     */
    protected boolean insertWithoutCreateTable = false;
    /**
     * Holds the collector's result set when execute flag 0x20 is set in wrapResult; close()
     * releases it.
     */
    protected IResultSet lastResultSet;

    public InsertCommand() {
        batchMode = MODE_NONE;
    }

    @Override
    public void configure() {
        super.configure();
        // Both options are read once here; later changes to the context are not seen by this
        // command.
        insertWithoutCreateTable = context.getBoolean(DbOptions.SupportInsertWithoutCreateTable, false);
        String[] extraParams = context.getStrings(DbOptions.OptimizationEtc, (String[]) null);
        // The OptimizationEtc list is matched without regard to case, so "prebuildbatchparameters"
        // also turns the flag on.
        if (StringUtil2.containsIgnoreCase(extraParams, "PreBuildBatchParameters")) {
            preBuildBatchParams = true;
        }
    }

    @Override
    public void close() throws Exception {
        // In this class both checks return false, so the temp table is dropped here only for
        // subclasses that override them.
        if (isBatchOperation() || usesTempTable()) {
            if (dropTempTable) {
                BulkTableManager bulkTableManager = context.getBulkTableManager();
                SqlTable tt = getTempTable();
                // The existence check avoids dropping a table that executeSingleQuery's finally
                // block has already removed.
                if (tt != null && bulkTableManager.tableExists(tt)) {
                    bulkTableManager.dropTable(tt);
                }
            }
        }

        if (lastResultSet != null) {
            // Close errors are ignored so that super.close() below still runs.
            try {
                lastResultSet.close();
            } catch (Exception e) {
            }
            // Cleared so that a second close does not close the same result set again.
            lastResultSet = null;
        }

        super.close();
    }

    public int getMode() {
        return batchMode;
    }

    @Override
    public IResultSet execute() throws Exception {
        // batchMode is only meaningful after planExecution; without it the single-query path is
        // used.
        if (batchMode == MODE_NONE) {
            return executeSingleQuery();
        }
        if (batchMode == MODE_BULK) {
            return executeBulk();
        }
        if (batchMode == MODE_BATCH_MANAGER) {
            return executeBatchManager();
        }
        // Reached for MODE_MULTIPLE and for any other value.
        return executeRowByRow();
    }

    protected IResultSet executeSingleQuery()
            throws Exception {
        IDataAccess cdb = getDataAccess();
        IResultSet rs;
        try {
            // A prepared command reuses its plan; otherwise the table is resolved first so that
            // prepareQuery plans against the current target.
            if (queryPlan != null && prepared != null) {
                rs = cdb.executeQuery(queryPlan, parameters, executeFlags);
            } else {
                targetTable = resolveTable();
                // The new plan is kept in queryPlan, so a later prepared execution reuses it.
                queryPlan = prepareQuery(cdb, new SQLQuery(statementParser, queryContext, null, getCommandText()));

                rs = cdb.executeQuery(queryPlan, parameters, executeFlags);
            }
        } catch (Exception ex) {

            //log to results table for non-bulk
            if (context.getBooleanProperty("UpdateLastResultInfo", false)) {
                // For non-bulk failures with UpdateLastResultInfo set, the results table is
                // rebuilt and given one failure row before the exception is rethrown unchanged.
                if (!isBatchOperation() && !usesTempTable()) {
                    BulkTableManager bulkTableManager = context.getBulkTableManager();

                    //use count as number of result table columns that exist
                    this.resetResultInfo();
                    // Read after the table is recreated, so it is the column count of the fresh
                    // default results table; with 8 columns, the 5 fixed values below are followed
                    // by 3 nulls.
                    int count = bulkTableManager.getResultColumns().size();

                    Vector rowData = new Vector();
                    rowData.add("false"); //Success
                    rowData.add(null); //OriginalArgument
                    rowData.add(StringUtil2.getMessage(ex)); //ErrorMessage
                    rowData.add(null); //ErrorStatusCode
                    rowData.add("0"); //AffectedRows

                    //add null values for the columns in the bulk manager table
                    while (rowData.size() < count) //rest of columns
                    {
                        rowData.add(null);
                    }

                    // Only this failure row is written; any earlier rows went when the table was
                    // recreated.
                    bulkTableManager.setRows(BulkTableManager.RESULTS_TABLE, rowData);
                }
            }

            throw ex;
        } finally {
            // Runs on success and on failure, so a staged temp table never outlives this
            // execution.
            if (dropTempTable && (isBatchOperation() || usesTempTable())) {
                BulkTableManager bulkTableManager = context.getBulkTableManager();
                SqlTable tt = getTempTable();
                if (tt != null && bulkTableManager.tableExists(tt)) {
                    bulkTableManager.dropTable(tt);
                }
            }
        }

        try {
            // updateCache logs its own failures; if anything still escapes, the result set is
            // closed before rethrowing so the caller never gets a set it did not receive.
            updateCache();
            return rs;
        } catch (Exception cse) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            throw cse;
        }
    }

    @Override
    protected void onFinish() throws Exception {
        // Batch and temp-table commands get a fresh default results table when tracking results,
        // before the superclass finishes.
        if (trackResults) {
            if (isBatchOperation() || usesTempTable()) {
                this.resetResultInfo();
            }
        }

        super.onFinish();
    }

    @Override
    protected void validateStatement()
            throws Exception {
        // Directly executed statements are passed through without the INSERT checks.
        if (context.isDirectExecution()) {
            return;
        }

        checkStatement();
    }

    @Override
    public void planExecution()
            throws Exception {
        if (context.isDirectExecution()) {
            return;
        }

        // Order matters: the statement is checked, then normalized, then the table is checked, and
        // only then is the mode chosen from the final statement.
        checkStatement();

        if (normalizeStatement()) {
            // Normalization may rewrite the statement, so the target table is resolved again
            // against the rewritten form.
            targetTable = resolveTable();
        }

        // Capability checks need fixed table metadata, so they are skipped when the schema is
        // dynamic.
        if (context.getSchemaSettings().isDynamic() == false) {
            if (checkTableCapabilities) {
                validateTableCapabilities();
            }
        }

        // Lists which checks validateInsertColumns runs (ReadOnly, Nullable, NotExists,
        // IsInsertable); a null or empty list runs none.
        String[] colProperties = context.getStrings(DbOptions.ValidateInsertColumns, (String[]) null);
        if (context.getSchemaSettings().isDynamic() == false) {
            if (colProperties != null && colProperties.length > 0) {
                SqlInsertStatement insertStatement = statementParser.getInsert();
                // Needs targetTable to be resolved; the metadata fetched here is cached in
                // columnInfos for the execution paths.
                ColumnInfo[] columns = this.getColumnInfos(getMetadata());
                InsertCommand.validateInsertColumns(insertStatement, columns, colProperties);
            }
        }

        batchMode = chooseExecutionMode();
    }

    @Override
    public void setupInsert() throws Exception {
        super.setupInsert();

        if (checkInsertMode && statementParser.getInsert() != null) {
            // Registered only when insert-mode checking is on and the parser holds an INSERT.
            registerOperation(2, "INSERT");
        }

        if (!context.isDirectExecution()) {
            setupStatement();

            // isBatchOperation is false in this class, so this only applies to subclasses; they
            // must run in bulk insert mode (BatchOperationMode "General" or a BULK_INSERT hint) or
            // fail here.
            if (isBatchOperation()) {
                if (!isBulkInsert()) {
                    throw ErrorFactory.create(ErrorSource.STMT,
                            "Batch operations are not supported.");
                }

            }
        }
    }

    @Override
    protected IResultSet wrapResult(IResultSet rs) throws Exception {

        // Every result is first passed to the ResultCollector for the target table; the results
        // table and lastResultSet are built from what it collected.
        IResultSet resultSet = super.wrapResult(rs);
        ResultCollector queryEvaluation = context.getResultCollector();
        queryEvaluation.collect(targetTable, statementParser, resultSet);

        //update results table
        if (context.getBooleanProperty("UpdateLastResultInfo", false)) {
            if (!isBatchOperation() && !usesTempTable()) {
                this.resetResultInfo();
                BulkTableManager bulkTableManager = context.getBulkTableManager();
                // One results-table row per collected row, each marked successful and carrying the
                // collector's total affected-row count, not a per-row count.
                List rows = queryEvaluation.getRows();
                for (int i = 0; i < rows.size(); i++) {
                    ResultRow rs1 = (ResultRow) rows.get(i);
                    //new row
                    Vector rowData = new Vector();

                    //input row data from result set
                    //all succesful
                    rowData.add("true"); //Success
                    rowData.add(null); //OriginalArgument
                    rowData.add(null); //ErrorMessage
                    rowData.add(null); //ErrorStatusCode
                    rowData.add(queryEvaluation.getAffectedRows() + ""); //AffectedRows must be a string

                    //add column values from rs1
                    List cols = bulkTableManager.getResultColumns();
                    // Starts at 5 to skip the five fixed status columns added above; each
                    // remaining results column is filled by name from the collected row.
                    for (int k = 5; k < cols.size(); k++) {
                        rowData.add(rs1.getValue(((ColumnInfo) cols.get(k)).getColumnName()));
                    }

                    bulkTableManager.setRows(BulkTableManager.RESULTS_TABLE, rowData);
                }
            }
        }

        // return result set
        int rowsAffected = resultSet.getRowsAffected();
        // With flag 0x20 the collector's result set is kept for later reading and the wrapped set
        // is not closed here; otherwise the wrapped set is closed at once.
        if ((executeFlags & 0x20) > 0) {
            lastResultSet = queryEvaluation.getResultSet();
        } else {
            resultSet.close();
        }

        // The caller only ever gets a row count, whatever the underlying result held.
        resultSet = new ResultSetBuilder(context, null).withRowsAffected(rowsAffected).build();
        return resultSet;
    }

    @Override
    public boolean normalizeStatement() throws Exception {
        if (!context.isDirectExecution()) {
            //fix normalization to expand boolean for particular data sources
            InsertNormalizer transform = new InsertNormalizer(context);
            // Column metadata is given to the normalizer only when AllowNormalizeBitAsBool is set,
            // which also forces the metadata lookup.
            if (context.getBooleanProperty("AllowNormalizeBitAsBool", false)) {
                transform.setColumns(getColumnInfos(getMetadata()));
            }
            boolean modified = transform.modify(statementParser);
            if (modified) {
                onStatementChanged(statementParser);
            }
        }
        boolean asteriskCaught = rewriteAsteriskSelect();
        // Uses the default normalizations unless custom ones are configured, in which case the
        // NormalizationOptions setting is read instead.
        NormalizationOption options = NormalizationOption.buildNormalizationOption(((!hasCustomNormalization()) ? NormalizationOption.DEFAULT_NORMALIZATIONS : (String[]) settings
                .getSetting(DbOptions.NormalizationOptions)));

        normalize(statementParser, options);
        // Non-short-circuit | makes super.normalizeStatement() run even when an earlier step
        // already reported a change.
        boolean changed = asteriskCaught | options.normalizeResolveObjectNames() | super.normalizeStatement();

        if (statementParser.getStatementType() == StatementType.INSERT) {
            SqlInsertStatement isql = statementParser.getInsert();

            //If columns aren't explicitly listed, add them here.
            if (context.getSchemaSettings().isDynamic() == false) {
                // Only INSERT ... VALUES without a column list is filled in; INSERT ... SELECT is
                // left alone. For a table (id auto-increment, name, age), INSERT INTO t VALUES
                // ('a', 3) gains the columns name and age.
                if (isql.getColumns().size() == 0 && isql.getSelect() == null)
                {
                    changed |= fillMissingColumns(isql, getMetadata(), targetTable);
                }
            }
        }

        return changed;
    }

    ///<summary>
    /// Used by commands that perform bulk insert.
    ///</summary>
    protected boolean isBatchOperation() {
        // Always false here; subclasses that insert through a temp table override this.
        return false;
    }

    ///<summary>
    /// The table used to store data for bulk insert.
    ///</summary>
    protected SqlTable getTempTable() {
        // No temp table in this class; close and executeSingleQuery null-check the result.
        return null;
    }

    ///<summary>
    /// Returns true if bulk insert mode should be used.
    ///</summary>
    protected boolean isBulkInsert() {
        // True when BatchOperationMode is "General" (any case) or the statement carries a
        // BULK_INSERT hint.
        return StringUtil2.equalsIgnoreCase("General", context.getString(DbOptions.BatchOperationMode))
                || StringUtil2.containsIgnoreCase(context.getHints(statementParser.getStatement()), "BULK_INSERT");
    }

    ///<summary>
    /// Returns true if the provider uses a temp table for bulk insert.
    ///</summary>
    protected boolean usesTempTable() {
        // Always false here, which turns off the temp-table branches of close, executeSingleQuery,
        // onFinish and wrapResult.
        return false;
    }

    ///<summary>
    /// Returns an insert sql.
    ///</summary>
    protected String buildInsertSql(SqlCollection<SqlColumn> columns, ColumnInfo[] columnTypes)
            throws Exception {
        // Builds INSERT INTO target (cols) SELECT cols FROM the target's temp table, so columns a
        // and b copy a and b from the staged rows into the real table.
        SqlBuilder sqlBuilder = SqlBuilder.createBuilder();
        String columnNames = sqlBuilder.buildColumns(columns);
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(sqlBuilder.buildTable(targetTable));
        sb.append(" (").append(columnNames).append(") ");
        sb.append("SELECT ").append(columnNames);
        sb.append(" FROM " + sqlBuilder.buildTable(SqlUtilities.buildTempTable(targetTable)));
        return sb.toString();
    }

    ///<summary>
    /// Returns a command mode to be used for this command.
    ///</summary>
    protected int chooseExecutionMode()
            throws Exception {
        // Batch operations always run as one query.
        if (isBatchOperation()) {
            return MODE_NONE;
        }
        int mode = determineMode(getMetadata(), statementParser.getStatement());
        // A configured value overrides the statement-based choice; an unrecognized value such as
        // "FAST" keeps the value from determineMode.
        String modeStr = context.getString(insertOptimization);
        if (!StringUtil2.isNullOrEmpty(modeStr)) {
            if (StringUtil2.equalsIgnoreCase(modeStr, "NONE")) {
                mode = MODE_NONE;
            } else if (StringUtil2.equalsIgnoreCase(modeStr, "BULK")) {
                mode = MODE_BULK;
            } else if (StringUtil2.equalsIgnoreCase(modeStr, "MULTIPLE")) {
                mode = MODE_MULTIPLE;
            } else if (StringUtil2.equalsIgnoreCase(modeStr, "BATCH_MANAGER")) {
                mode = MODE_BATCH_MANAGER;
            }
        }

        return mode;
    }

    ///<summary>
    /// Returns a command mode to be used for this command.
    ///</summary>
    protected int determineMode(IDataMetadata metaData, SqlStatement statement)
            throws Exception {
        // Only a multi-row INSERT ... VALUES can get a mode other than MODE_NONE; single rows and
        // other statements run as one query.
        if (statement instanceof SqlInsertStatement) {
            SqlInsertStatement isql = (SqlInsertStatement) statement;
            if (isql.getValues().size() > 1) {
                IQueryEvaluationResult result = context.getQueryEvaluation().canExecuteCUD(
                        new SQLQuery(statementParser, queryContext, null, null));
                // If query evaluation says it can run the whole multi-row insert, a single query
                // is used and the remaining checks are skipped.
                if (ResultInfo.Complete == result.getResultInfo()) {
                    return MODE_NONE;
                }

                if (StringUtil2.equalsIgnoreCase("General", context.getString(DbOptions.BatchOperationMode))) {
                    return MODE_BATCH_MANAGER;
                }

                // "General" already returned above, so here isBulkInsert is true only because of a
                // BULK_INSERT hint.
                if (isBulkInsert()) {
                    return MODE_BULK;
                }

                // Otherwise rows are sent one statement at a time.
                return MODE_MULTIPLE;
            }
        }

        return MODE_NONE;
    }

    ///<summary>
    ///Validates the table's updatability and deletability.
    ///</summary>
    protected void validateTableCapabilities()
            throws Exception {

        // Without a resolved table there is nothing to check.
        if (targetTable != null) {

            // An optional customizer builds extra text that is appended to either error below.
            CapabilityErrorCustomizer errBuilder = (CapabilityErrorCustomizer) context.getOptionValue(DbOptions.TableCapabilityErrorCustomizer);
            String errStmt = null;
            if (errBuilder != null) {
                errStmt = errBuilder.buildMessage(context, statementParser, statementParser.getStatementType());
            }

            //Error out if trying to insert/delete/update from a view
            if (!context.isEnabled(DbOptions.AllowUpdateView)) {
                // Any view metadata matching the target means the target is a view, which is
                // rejected unless AllowUpdateView is enabled.
                TableInfo[] viewInfos = getTableInfos(getMetadata(), "VIEW");
                if (viewInfos != null && viewInfos.length > 0) {
                    throw ErrorFactory.create(ErrorSource.STMT, appendMessage(
                            "Views cannot be inserted, updated or deleted.", errStmt));
                }
            }

            TableInfo[] tableInfos = getTableInfos(getMetadata(), "TABLE");
            // The capability flag is read only when exactly one table matches; no match or several
            // matches skip the check.
            if (tableInfos != null && tableInfos.length == 1) {
                String operation = null;
                String capProp = null;
                if (statementParser.getStatementType() == StatementType.INSERT) {
                    capProp = "IsInsertable";
                    operation = "INSERT";
                } else if (statementParser.getStatementType() == StatementType.UPDATE) {
                    capProp = "IsUpdateable";
                    operation = "UPDATE";
                } else if (statementParser.getStatementType() == StatementType.DELETE) {
                    capProp = "IsDeletable";
                    operation = "DELETE";
                } else if (statementParser.getStatementType() == StatementType.UPSERT) {
                    capProp = "IsUpsertable";
                    operation = "UPSERT";
                }

                if (capProp != null) {
                    // A missing flag counts as true, so only an explicit false blocks. With
                    // IsInsertable "false" on table T, an INSERT fails with "Unable to perform
                    // 'INSERT' operation on 'T' table." plus any customizer text.
                    if (!StringUtil2.toBoolean(tableInfos[0].getExtraInfo(capProp), true)) {
                        throw ErrorFactory.create(ErrorSource.STMT, appendMessage(
                                StringUtil2.format(
                                        "Unable to perform '{0}' operation on '{1}' table.",
                                        new String[] {operation, targetTable.getName()}), errStmt));
                    }
                }
            }
        }
    }

    ///<summary>
    /// Append the string to the end of another string.
    /// </summary>
    ///<param name="s1"> <c>String</c> to which to append to.</param>
    ///<param name="s2"> <c>String</c> to append.</param>
    ///<returns>The concatenated string.</returns>
    private String appendMessage(String s1, String s2) {
        // An empty first part is replaced by a generic message so that the result is never blank.
        if (StringUtil2.isNullOrEmpty(s1)) {
            s1 = "An unknown exception occurred.";
        }
        s1 = s1.trim();

        if (StringUtil2.isNullOrEmpty(s2)) {
            return s1;
        }
        s2 = s2.trim();

        // Both parts are trimmed, so "A " and " B" give "A B"; an empty second part gives just
        // "A".
        return s1 + " " + s2;
    }

    protected int getBatchSize() {
        // Resolved on demand; if the resolver returns 0, it is asked again on every call.
        if (batchSize == 0) {
            batchSize = BatchSizeResolver.resolve(context, 1);
        }
        return batchSize;
    }

    @Override
    protected ColumnInfo[] getColumnInfos(IDataMetadata meta)
            throws Exception {
        // Only the first call queries metadata; later calls ignore meta and return the cached
        // array.
        if (columnInfos == null) {
            columnInfos = meta.getColumnMetadata(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName());
        }
        return columnInfos;
    }

    ///<summary>
    /// Executes a single parameterized insert statement.
    ///</summary>
    ///<param name="sql">The sql parser.</param>
    ///<param name="qParams">The query parameters.</param>
    ///<returns>The result set.</returns>
    ///<exception cref="System.Exception">Thrown when an error occurs.</exception>
    protected IResultSet executeParsed(SqlParser sql, QueryParameterCollection qParams)
            throws Exception {
        // The statement is turned back into text and parsed again so that prepareParser and the
        // parameters act on a fresh parser, not on the caller's statement objects.
        SqlStatement oldStmt = sql.getStatement();
        SqlBuilder b = SqlBuilder.createBuilder();
        String stmtStr = b.build(oldStmt);
        sql = SqlParser.Parse(stmtStr);
        prepareParser(sql);

        // Parameters are applied only when at least one is given.
        if (qParams != null && qParams.size() > 0) {
            applyParameters(sql, qParams, settings.getParameterStyle());
        }

        IDataAccess cdb = getDataAccess();

        // Overwrites the command's queryPlan, so each call replaces the plan left by the previous
        // one.
        queryPlan = prepareQuery(cdb, new SQLQuery(sql, getQueryContext(), null, null));
        return cdb.executeQuery(queryPlan, qParams, getExecuteFlags());
    }

    protected void resetResultInfo()
            throws Exception {
        // A null column list recreates the default results table.
        setResultInfo(null);
    }

    ///<summary>
    /// Sets the results table meta information.
    ///</summary>
    ///<param name="columnTypes">The result columns.</param>
    ///<exception cref="System.Exception">Thrown when an error occurs.</exception>
    protected void setResultInfo(ColumnInfo[] columnTypes)
            throws Exception {
        BulkTableManager bulkTableManager = context.getBulkTableManager();
        // Any existing results table is dropped first, so old rows never carry over.
        if (bulkTableManager.tableExists(BulkTableManager.RESULTS_TABLE)) {
            bulkTableManager.dropTable(BulkTableManager.RESULTS_TABLE);
        }

        if (columnTypes == null) {
            bulkTableManager.createResultsTable();
        } else {
            bulkTableManager.createResultsTable(columnTypes);
        }
    }

    ///<summary>
    /// Execute parsed while adding values to results table.
    ///</summary>
    ///<param name="sql">The sql parser.</param>
    ///<param name="qParams">The query parameters.</param>
    ///<returns>The results reader.</returns>
    ///<exception cref="System.Exception">Thrown when an error occurs.</exception>
    protected IResultSet executeWithStatus(SqlParser sql,
                                                        QueryParameterCollection qParams)
            throws Exception {
        // The results table is recreated before running, so the scan below sees only rows from
        // this execution.
        resetResultInfo();

        // The executed result itself is not used; success and counts come from the results table.
        executeParsed(sql, qParams);

        BulkTableManager bulkTableManager = context.getBulkTableManager();
        ResultReader resultReader = bulkTableManager.openReader(BulkTableManager.RESULTS_TABLE);
        int totalUpdateCount = 0;

        int successColumn = resultReader.getOrdinal("Success");
        int updateCountColumn = resultReader.getOrdinal("AffectedRows");
        int errorMessage = resultReader.getOrdinal("ErrorMessage");
        int errorStatusCode = resultReader.getOrdinal("ErrorStatusCode");

        // Stops at the first failed row and throws a BULK error carrying its message, or a generic
        // one, and its status code, which defaults to "BatchException".
        while (resultReader.next()) {
            //add up success and error rows in results table
            int updateCount = StringUtil2.toInt(resultReader.getValue(updateCountColumn), 1);
            boolean success = StringUtil2.toBoolean(resultReader.getValue(successColumn),
                    false);

            if (!success) {
                String statusCodeExpression = StringUtil2.defaultIfEmpty(resultReader.getValue(errorStatusCode),
                        "BatchException");

                String errorMessageExpression = resultReader.getValue(errorMessage);

                throw ErrorFactory.fromRecord(new ErrorRecord.Builder().withSource(
                        ErrorSource.BULK).withMessage(
                        StringUtil2.isNullOrEmpty(errorMessageExpression)
                                ? "An unknown exception occurred."
                                : errorMessageExpression).withPropertyIfNonEmpty(
                        "exception.code",
                        statusCodeExpression).build());
            }

            // Negative counts also count as 1, so AffectedRows "2", "-1" and "" give a total of 4.
            updateCount = updateCount >= 0 ? updateCount : 1;

            totalUpdateCount += updateCount;
        }
        return new ResultSetBuilder(context, null).withRowsAffected(totalUpdateCount).build();
    }

    protected TableInfo[] getTableInfos(IDataMetadata meta, String tableTypeStr)
            throws Exception {
        if (targetTable == null) {
            // Returns null when no target table is resolved; callers null-check the result.
            return null;
        }

        String catalog = null;
        // The table's own catalog wins; otherwise the configured catalog is used, and an empty
        // configured name becomes null.
        if (!StringUtil2.isNullOrEmpty(targetTable.getCatalog())) {
            catalog = targetTable.getCatalog();
        } else {
            catalog = settings.getCatalogName();
            if (catalog != null && catalog.length() == 0) {
                catalog = null;
            }
        }

        String schema = null;
        if (!StringUtil2.isNullOrEmpty(targetTable.getSchema())) {
            schema = targetTable.getSchema();
        } else {
            schema = settings.getSchemaName();
            if (schema != null && schema.length() == 0) {
                schema = null;
            }
        }

        // "TABLE" in any case asks for table metadata; any other type string asks for view
        // metadata.
        if (StringUtil2.equalsIgnoreCase(tableTypeStr, "TABLE")) {
            return meta.getTableMetadata(catalog, schema, targetTable.getName());
        } else {
            return meta.getViewMetadata(catalog, schema, targetTable.getName());
        }
    }

    /*
    * If this is an insert statement, we should rewrite the select * to get
    * all associated columns.
    */
    protected boolean rewriteAsteriskSelect()
            throws Exception {
        boolean changed = false;
        SqlStatement statement = statementParser.getStatement();
        boolean isInsertSql = (statement instanceof SqlInsertStatement);
        // Only INSERT ... SELECT * is rewritten; other statements are left alone and report no
        // change.
        if (isInsertSql
                && ((SqlInsertStatement) statement).getSelect() != null
                && ((SqlInsertStatement) statement).getSelect().isAsteriskQuery()) {
            SqlParser sqlParser = new SqlParser(((SqlInsertStatement) statement).getSelect());
            sqlParser = AsteriskExpander.expand(sqlParser, this);
            /**
             * This contains the actual select part in case it was * and now
             * has all of the columns instead.
             */
            changed = sqlParser.getSelect().isAsteriskQuery() == false;
            if (changed) {
                ((SqlInsertStatement) statementParser.getStatement()).setSelect(sqlParser.getSelect());
            }
        }

        return changed;
    }

    private IResultSet executeBatchManager()
            throws Exception {
        IBatchOperationMgr reader = context.getBatchManager(statementParser.getStatement());
        // Non-INSERT statements are taken to be UPSERTs.
        SqlXsertStatement xsert = statementParser.getStatementType() == StatementType.INSERT
                ? statementParser.getInsert() : statementParser.getUpsert();
        SqlCollection<SqlColumn> columns = xsert.getColumns();
        @SuppressWarnings("unused")
        Object scope = null;
        ColumnInfo[] columnInfos = null;
        try {
            // On a metadata failure, columnInfos is built from the inserted values only when
            // insertWithoutCreateTable is set; otherwise, or if that also fails, the original
            // error is thrown.
            columnInfos = getColumnInfos(getMetadata());
        } catch (Exception e) {
            if (insertWithoutCreateTable) {
                //add columns only for types require to be identified
                try {
                    columnInfos = buildColumnInfos(xsert.getColumns());
                } catch (Exception err) {
                    throw e;
                }
            } else {
                throw e;
            }
        }

        // Puts the metadata in the order of the insert column list, so columnInfos[col] matches
        // placeholder @p{col}; columns (b, a) against metadata [a, b] give [b, a].
        columnInfos = matchColumns(columns, columnInfos);
        SqlCollection allValues = xsert.getValues();
        StringBuilder sbuff = new StringBuilder();
        SqlBuilder sqlBuilder = SqlBuilder.createBuilder();
        // Builds one statement for all rows, for example INSERT INTO T (a, b, c) VALUES (@p0, @p1,
        // @p2), with the keyword chosen by statement type.
        sbuff.append(CacheConfigReader.getKeyword(statementParser.getStatementType()))
                .append(" INTO ").append(sqlBuilder.buildTable(targetTable)).append(" ")
                .append("(").append(sqlBuilder.buildColumns(columns)).append(")")
                .append(" ").append("VALUES").append(" ").append("(");
        for (int i = 0; i < columns.size(); i++) {
            if (i != 0) {
                sbuff.append(", ");
            }
            sbuff.append("@p" + i);
        }
        sbuff.append(")");
        SqlParser sqlParsed = SqlParser.Parse(sbuff.toString());
        int totalUpdate = 0;
        QueryParameter qPrm;
        int allValuesSize = allValues.size();
        for (int val = 0; val < allValuesSize; val++) {
            //always new collection for each record, so the batched records
            //won't share same parameters
            QueryParameterCollection qParams = new QueryParameterCollection(
                    allValuesSize);
            SqlExpression sqlExpressions[] = (SqlExpression[]) allValues.get(val);
            for (int col = 0; col < sqlExpressions.length; col++) {
                SqlExpression expr = sqlExpressions[col];
                SqlValue sqlValue = expr.evaluate();
                // SQL NULL is bound as a null value but still typed by the column's metadata.
                if (sqlValue.getValueType() == SqlValueType.NULL) {
                    qPrm = new QueryParameter("@p" + col,
                            columnInfos[col].getDataType(), null);
                    qParams.add(qPrm);
                } else {
                    qPrm = new QueryParameter("@p" + col,
                            columnInfos[col].getDataType(), sqlValue
                            .getOriginalValue());
                    qParams.add(qPrm);
                }
            }

            // The plan is built once, from the shared parsed statement, and reused for every row.
            if (queryPlan == null) {
                queryPlan = getEngine().getPlanner().plan(context,
                        sqlParsed).getQueries();
            }

            reader.addBatch(queryPlan, sqlParsed, qParams);
            // Rows are released as they are batched and the list is cleared afterward, so the
            // statement holds no values once batching is done.
            allValues.set(val, null);
            if (this.preBuildBatchParams) {
                qParams.clear();
            }
        }

        allValues.clear();
        try {
            // Adds up the per-entry counts; the first entry with a recorded error is thrown
            // instead.
            int[] result = reader.executeBatch();
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    Exception exception = reader.getBatchError(i);
                    if (exception != null) {
                        throw exception;
                    }
                    totalUpdate += result[i];

                }
            }
        } finally {
            // The batch is cleared even when execution or an entry error throws.
            reader.clearBatch();
        }

        return new ResultSetBuilder(context, null).withRowsAffected(totalUpdate).build();
    }

    private IResultSet executeBulk()
            throws Exception {
        SqlXsertStatement xsert = statementParser.getStatementType()
                == StatementType.INSERT ? statementParser.getInsert() : statementParser.getUpsert();
        SqlTable table = targetTable;
        SqlCollection<SqlColumn> columns = xsert.getColumns();
        BulkTableManager bulkManager = context.getBulkTableManager();
        ColumnInfo[] columnTypes = null;
        try {
            // Same fallback as the batch manager path: value-derived types only when
            // insertWithoutCreateTable is set, else the metadata error is rethrown.
            columnTypes = getColumnInfos(getMetadata());
        } catch (Exception e) {
            if (insertWithoutCreateTable) {
                //add columns only for types require to be identified
                try {
                    columnTypes = buildColumnInfos(columns);
                } catch (Exception err) {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        try {
            //createTable
            bulkManager.createTable(table, matchColumns(columns, columnTypes));

            //insertRow
            TableStore store = context.getStorage().getTableProvider()
                    .openTable(table, false);
            BulkRowWriter insert = new BulkRowWriter(context,
                    store);
            insert.defineColumns(columns, columnTypes);
            // All VALUES rows are written into the staging table, with the command's parameters
            // available to the value expressions.
            insert.writeRows(columns, xsert.getValues(),
                    this.parameters);
            //execute insert into query
            String insertSql = buildInsertSql(columns, null);
            // The copy runs as a new, separately created statement, and its result is returned
            // directly.
            return new StatementFactory().createStatement(context, SqlParser.Parse(insertSql)).execute();
        } finally {
            // The staging table is dropped and the bulk manager reinitialized even if staging or
            // copying fails.
            bulkManager.dropTable(table);
            bulkManager.initialize();
        }
    }

    private IResultSet executeRowByRow()
            throws Exception {
        SqlXsertStatement xsert = statementParser.getStatementType()
                == StatementType.INSERT ? statementParser.getInsert() : statementParser.getUpsert();
        SqlCollection<SqlColumn> columns = xsert.getColumns();
        @SuppressWarnings("unused")
        Object scope = null;
        ColumnInfo[] columnInfos = null;
        try {
            // Unlike the other paths, matchColumns runs inside the try, so its failure also takes
            // the fallback; fallback types already follow the column list order.
            columnInfos = matchColumns(columns, getColumnInfos(getMetadata()));
        } catch (Exception e) {
            if (insertWithoutCreateTable) {
                //add columns only for types require to be identified
                try {
                    columnInfos = buildColumnInfos(columns);
                } catch (Exception err) {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        SqlCollection allValues = xsert.getValues();
        StringBuilder sbuff = new StringBuilder();
        SqlBuilder sqlBuilder = SqlBuilder.createBuilder();
        // Same one-statement text with placeholders as the batch manager path, built once and
        // reused for every row.
        sbuff.append(CacheConfigReader.getKeyword(statementParser.getStatementType()))
                .append(" INTO ").append(sqlBuilder.buildTable(targetTable)).append(" ")
                .append("(").append(sqlBuilder.buildColumns(columns)).append(")")
                .append(" ").append("VALUES").append(" ").append("(");
        for (int i = 0; i < columns.size(); i++) {
            if (i != 0) {
                sbuff.append(", ");
            }
            sbuff.append("@p" + i);
        }
        sbuff.append(")");
        QueryParameter qPrm;
        int totalUpdate = 0;
        for (int val = 0; val < allValues.size(); val++) {
            SqlExpression sqlExpressions[] = (SqlExpression[]) allValues.get(val);
            // A new parameter collection for each row keeps one row's values out of the next.
            QueryParameterCollection qParams = new QueryParameterCollection();
            for (int col = 0; col < sqlExpressions.length; col++) {
                SqlExpression expr = sqlExpressions[col];
                SqlValue sqlValue = expr.evaluate();
                if (sqlValue.getValueType() == SqlValueType.NULL) {
                    qPrm = new QueryParameter("@p" + col,
                            columnInfos[col].getDataType(), null);
                    qParams.add(qPrm);
                } else {
                    qPrm = new QueryParameter("@p" + col,
                            columnInfos[col].getDataType(), sqlValue
                            .getOriginalValue());
                    qParams.add(qPrm);
                }
            }

            IResultSet resultSet = null;
            try {
                resultSet =
                        executeParsed(SqlParser.Parse(sbuff
                        .toString()), qParams);
                totalUpdate += resultSet.getRowsAffected();
            } finally {
                // Each row's result set is closed once its count has been added.
                if (resultSet != null) {
                    resultSet.close();
                }
            }
        }
        // Returns only the summed affected-row count of all rows.
        return new ResultSetBuilder(context, null).withRowsAffected(totalUpdate).build();
    }

    protected ColumnInfo[] matchColumns(SqlCollection<SqlColumn> choosedColumns,
                                        ColumnInfo[] columns) {
        // With FlexibleSchema on, no metadata is consulted and each column gets a ColumnInfo made
        // from its name and alias.
        boolean flexibleSchema = context.getBoolean(DbOptions.FlexibleSchema,
                false);
        ColumnLookup lookup = new ColumnLookup();
        for (SqlColumn col : choosedColumns) {
            if (!flexibleSchema) {
                // Each insert column collects every metadata column whose name matches in any
                // case, so the output follows insert order and names not found are dropped.
                for (ColumnInfo ci : columns) {
                    if (StringUtil2.equalsIgnoreCase(col.getColumnName(),
                            ci.getColumnName())) {
                        lookup.add(ci);
                    }
                }
            } else {
                lookup.add(new ColumnInfo(col.getColumnName(), col
                        .getAlias()));
            }
        }
        return lookup.toArray();
    }

    private ColumnInfo[] buildColumnInfos(final SqlCollection<SqlColumn> columns)
            throws Exception {
        ColumnLookup lookup = new ColumnLookup();
        TypeMapper sqlTypes = context.getTypeMapper();
        for (int i = 0; i < columns.size(); i++) {
            SqlColumn col = columns.get(i);
            // Each column's value expression is evaluated to get a data type, which the type
            // mapper then turns into its mapped type.
            SqlValue scv = col.getValueExpr().evaluate();
            String tableName = col.getTableName();
            String columnName = col.getColumnName();
            lookup.add(new ColumnInfo(tableName, tableName, columnName, columnName,
                    scv.getDataType(), sqlTypes.mapType(scv.getDataType())));
        }
        return lookup.toArray();
    }

    /**
     * Updates the table cache.
     */
    private void updateCache()
            throws EvaluationException {
        try {
            // Invalidates the cached results keyed by the upper-cased target table name; any
            // failure is logged at level 4 and not rethrown, so the insert still succeeds.
            ResultCache resultCache = context.getStorage().getResultCache(false);
            if (resultCache != null) {
                resultCache.invalidate(StringUtil2.toUpperInvariant(targetTable.getName()));
            }
        } catch (Exception e) {
            context.log(4, LogCategory.EXECUTION, MessageFormatter.format("Cache failed: {0}",
                    new Object[]{StringUtil2.getMessage(e)}));
        }
    }

    ///<summary>
    /// Gets the formatted error message from a results table row.
    ///</summary>
    ///<param name="row">The row reader.</param>
    ///<returns>The error message.</returns>
    private String formatRowError(ResultRow row)
            throws Exception {
        String retval = "";

        String success = row.getValue("Success");
        String message = row.getValue("ErrorMessage");
        String stCode = row.getValue("ErrorStatusCode");

        // A row counts as failed when Success is "false" or any error message is present.
        if (StringUtil2.equalsIgnoreCase("false", success) || !StringUtil2.isNullOrEmpty(message)) {
            if (StringUtil2.isNullOrEmpty(stCode)) {
                // Failed rows without a status code give "FAILED"; code "400" with message "Bad"
                // gives "400:Bad"; successful rows give "".
                retval = "FAILED";
            } else {
                retval = stCode + ":" + message;
            }
        }

        return retval;
    }

    ///<summary>
    /// Validate the insert columns
    ///</summary>
    ///<param name="insertSql">The insert statement.</param>
    ///<param name="columnTypes">The column meta data.</param>
    ///<param name="validationPropertyNames">The particular validation that should occur.</param>
    protected static void validateInsertColumns(SqlInsertStatement insertSql,
                                                ColumnInfo[] columnTypes, String[] validationPropertyNames)
            throws Exception {
        //check validationPropertyNames values.
        if (insertSql == null || columnTypes == null) {
            // With no insert statement or no metadata there is nothing to check.
            return;
        }
        // Each check runs only if its name appears in the list exactly as written here.
        boolean bChkReadonly = StringUtil2.indexOf(validationPropertyNames, "ReadOnly") > -1;
        boolean bChkNullable = StringUtil2.indexOf(validationPropertyNames, "Nullable") > -1;
        boolean bChkColExist = StringUtil2.indexOf(validationPropertyNames, "NotExists") > -1;
        boolean bChkInsertable = StringUtil2.indexOf(validationPropertyNames,
                "IsInsertable") > -1;
        SqlCollection<SqlColumn> cols = insertSql.getColumns();
        // Each insert column is compared against all metadata columns by name, ignoring case.
        for (SqlColumn col : cols) {
            boolean colExists = false;
            for (ColumnInfo ci : columnTypes) {
                if (!StringUtil2.equalsIgnoreCase(col.getColumnName(), ci
                        .getColumnName())) {
                    continue;
                }
                colExists = true;

                if (bChkReadonly) {
                    if (ci.getIsReadonly()) {
                        throw ErrorFactory.createFormatted(
                                ErrorSource.STMT,
                                "Column [{0}] could not be inserted. This column is read-only.",
                                new Object[] {col.getColumnName()});
                    }
                }

                if (bChkNullable) {
                    if (!ci.getIsNullable()) {
                        // Only a value that can be evaluated now and is the shared null instance
                        // is rejected; other expressions pass this check.
                        if (col.getValueExpr() != null
                                && col.getValueExpr().isEvaluatable()) {
                            SqlValue scv = col.getValueExpr().evaluate();
                            if (scv == SqlValue.getNullValueInstance()) {
                                throw ErrorFactory.createFormatted(
                                        ErrorSource.STMT,
                                        "Column [{0}] could not be inserted. This column can`t be null.",
                                        new Object[] {col.getColumnName()});
                            }
                        }
                    }
                }

                if (bChkInsertable) {
                    String bInsertable = ci.getExtraInfo("IsInsertable");
                    // An empty IsInsertable entry passes; any non-empty value that
                    // StringUtil2.toBoolean does not read as true rejects the column.
                    if (!StringUtil2.isNullOrEmpty(bInsertable)
                            && !StringUtil2.toBoolean(bInsertable, false)) {
                        throw ErrorFactory.createFormatted(ErrorSource.STMT,
                                "Column [{0}] could not be {1}. This column is not {2}.",
                                new Object[] {col.getColumnName(), "inserted",
                                        "Insertable"});
                    }
                }
            }

            // The existence check runs after all metadata has been scanned, so a name matching any
            // metadata column passes.
            if (bChkColExist && !colExists) {
                throw ErrorFactory.createFormatted(ErrorSource.STMT,
                        "Column [{0}] could not be inserted. This column doesn't exist.",
                        new Object[] {col.getColumnName()});
            }
        }

        return;
    }

    protected static boolean isInsertableColumn(ColumnInfo column) {
        // Auto-increment and read-only columns are left out of generated column lists.
        return !column.getIsAutoIncrement() && !column.getIsReadonly();
    }

    ///<summary>
    /// Fill missing columns into insert list
    ///</summary>
    ///<param name="insertSql">The insert statement.</param>
    ///<returns>Boolean indicating whether or not the list was modified.</returns>
    protected boolean addMissingColumns(SqlInsertStatement insertSql)
            throws Exception {
        // Uses the command's own metadata and target table.
        return fillMissingColumns(insertSql, getMetadata(), targetTable);
    }

    public static boolean fillMissingColumns(SqlInsertStatement insertSql, IDataMetadata dataMetadata, SqlTable table)
            throws Exception {
        boolean fExprTranslate = true;
        SqlCollection<SqlExpression[]> insertRows = insertSql.getValues();
        // A multi-row insert must have the same value count in every row; in that case the
        // generated columns get no value expressions attached.
        if (insertRows.size() > 1) {
            int len = insertRows.get(0).length;
            for (int i = 0; i < insertRows.size(); i++) {
                SqlExpression[] expressions = insertRows.get(i);
                if (expressions.length != len) {
                    throw ErrorFactory.create(ErrorSource.STMT,
                            "The number of columns for each row in a table value constructor must be the same.");
                }
            }
            fExprTranslate = false;
        }

        SqlExpression[] values = insertRows.get(0);
        // Nothing is filled when the first row has no values, and false is returned.
        if (values.length > 0) {
            SqlCollection<SqlColumn> columns = insertSql.getColumns();
            SqlExpression[] expressions = insertSql.getValues()
                    .get(0);

            ColumnInfo[] dataTypes = dataMetadata.getColumnMetadata(table
                    .getCatalog(), table.getSchema(), table.getName());
            int nSpecifiedColumn = 0;
            // Insertable metadata columns are paired with values in order: for table (id
            // auto-increment, name, age) and VALUES ('x', 5), name gets 'x' and age gets 5.
            for (ColumnInfo dataType : dataTypes) {
                if (isInsertableColumn(dataType)) {
                    SqlValueExpression expr = null;
                    if (fExprTranslate) {
                        if (nSpecifiedColumn < expressions.length) {
                            expr = (SqlValueExpression) expressions[nSpecifiedColumn++];
                        }
                    }
                    columns.add(new SqlGeneralColumn(dataType.getColumnName(), expr));
                }
            }
            // The number of values in the first row must equal the number of columns now listed;
            // for the same table, VALUES ('x') gives 2 columns against 1 value and fails.
            if (expressions.length != columns.size()) {
                throw ErrorFactory.create(ErrorSource.STMT,
                        "Column name or number of supplied values does not match table definition.");
            }
            return true;
        }
        return false;
    }
}
