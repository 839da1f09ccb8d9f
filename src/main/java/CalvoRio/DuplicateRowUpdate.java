/*
 * Updates existing target rows from a source result set, running one UPDATE per source row inside
 * a single transaction. buildUpdateSql turns key columns into an ANDed WHERE clause and the other
 * mapped columns into SET assignments, each bound to a parameter named @p plus the target column
 * index. transfer parses that SQL once and maps every parameter back to a source column through
 * that index. For each row it fills the parameters, runs the statement and adds the rows affected
 * to the result. The whole transfer holds the native connection's monitor, and any failure rolls
 * back before autocommit is restored.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.IDataStatement;
import cdata.sql.ILogModule;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.RebuildOptions;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import cdata.sql.SqlUpdateStatement;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.List;

class DuplicateRowUpdate extends BulkCopyWriter {
    public DuplicateRowUpdate(AbstractRealDbAccess connection, ILogger logger, int batchSize) {
        super(connection, logger, batchSize);
    }

    @Override
    public TransferResult write(IResultSet rs, SqlTable table, ColumnInfo[] columns, Integer[] targetColumnsMap, TransferOptions options) throws Exception {
        TransferResult result = new TransferResult();
        // Locking the native connection keeps other threads that synchronize on it from
        // interleaving statements or transaction changes with this transfer until every row is
        // done.
        synchronized (connection.getNativeConnection()) {
            String sql = buildUpdateSql(table, columns, targetColumnsMap);
            SqlParser parser = SqlParser.Parse(sql);

            QueryParameterCollection parameters = new QueryParameterCollection();
            RebuildOptions ro = connection.createRebuildOptions();
            // With this flag set, the parsed parameter name is passed through unchanged; otherwise
            // it is rendered in the named-parameter form that the rebuild options produce.
            boolean preformatParamNames = connection.getRealDbOptions().IsCDataDriver;
            // Keeps the raw parameter names in the same order as the parameters, so the matching
            // below works on the @p names built by buildUpdateSql.
            List<String> parameterNames = new ArrayList<>();
            // Prepare Parameters
            for (SqlValueExpression param : parser.getStatement().getParameterList()) {
                parameterNames.add(param.getParameterName());
                parameters.add(new QueryParameter(preformatParamNames ? param.getParameterName() : param.getValueAsNamedParameter(ro), null));
            }

            ColumnInfo[] sourceColumns = rs.getMetadata();

            // Prepare parameter indices
            int[] parameterSourceMap = new int[parameters.size()]; // index of parameter to index of columns
            for (int i = 0; i < parameters.size(); i++) {
                String curParameterName = parameterNames.get(i);
                parameterSourceMap[i] = -1;
                for (int j = 0; j < targetColumnsMap.length; j++) {
                    // The parameter name from its second character on is compared with "p" plus a
                    // target index, so "@p3" is matched to the position j whose targetColumnsMap
                    // value is 3; a parameter that matches nothing stays at -1.
                    if (StringUtils.regionMatches(curParameterName, 1, "p" + targetColumnsMap[j], 0)) {
                        parameterSourceMap[i] = j;
                        break;
                    }
                }
            }

            // Bound source columns to destination columns indices
            int[] sourceTargetMap = new int[columns.length]; // mapping from samples columns to target column.
            for (int i = 0; i < targetColumnsMap.length; i++) {
                // Each entry holds the result-set column found for columns[i] by name under the
                // configured match option; the row loop treats -1 as having no source column.
                sourceTargetMap[i] = TypeConverter.findColumnIndex(rs.getMetadata(), columns[i].getColumnName(), options.columnMatchMode);
            }

            // The parsed query is built once and reused for every row; only the statement object
            // is created per row.
            SQLQuery query = new SQLQuery(parser,AbstractDriverAccess.COMMAND_TYPE_1);
            // Saved before the transaction starts so the finally block can put the connection back
            // as it was, whether the transfer commits or rolls back.
            boolean originalAutocommit = connection.getAutoCommit();

            ILogModule module;
            boolean isTraced;

            try {
                module = LogModules.BULK_COPY.withConnId(connection.getUserConnectionId());
                // Level 5 tracing is checked once here, so the per-parameter message building in
                // the row loop is skipped entirely when tracing is off.
                isTraced = logger != null && logger.isEnabled(5, module);

                TypeConverter.startTransaction(connection, true, options.useTransaction, logger);

                connection.prepareTransferTable(table, options);
                while (rs.next()) {
                    IDataStatement dataStatement = null;
                    IResultSet updateResultSet = null;

                    try {
                        StringBuilder traceString = null;
                        for(int i=0; i<parameterSourceMap.length; i++) {
                            QueryParameter p = parameters.get(i);
                            // Two lookups are chained: the parameter's position in
                            // targetColumnsMap gives the target index, and that index selects the
                            // source column from sourceTargetMap. For example, @p3 matched at j=1
                            // with targetColumnsMap[1]=3 reads sourceTargetMap[3].
                            int targetColumnIndex = targetColumnsMap[parameterSourceMap[i]];
                            int sourceColumnIndex = sourceTargetMap[targetColumnIndex];

                            Object value = null;
                            ColumnInfo column = null;
                            // Without a source column the parameter is still bound with a null
                            // value, so the statement receives every parameter on every row.
                            if(sourceColumnIndex != -1) {
                                column = sourceColumns[sourceColumnIndex];
                                value = rs.getValue(sourceColumnIndex);
                            }
                            p.setValue(value);
                            // The data type is taken from the matched target column's description,
                            // not from the source column.
                            p.setDataType(columns[targetColumnIndex].getDataType());

                            if (isTraced) {
                                if(traceString == null) {
                                    traceString = new StringBuilder();
                                } else {
                                    traceString.append(", ");
                                }

                                if (column == null) {
                                    traceString.append(MessageFormatter.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
                                            new Object[]{p.getName(), "<UNKNOWN>", "<NULL>"}));
                                } else {
                                    traceString.append(MessageFormatter.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
                                            new Object[]{column.getColumnName(), column.getDataType(), (value == null) ? "<NULL>" : value}));
                                }
                            }
                        }
                        if (isTraced) {
                            logger.log(5, module, MessageFormatter.format("Prepared Parameters: {0}.", new Object[]{traceString.toString()}));
                        }
                        // A fresh statement is created for each row; it and its result set are
                        // closed in the finally block even when execution throws.
                        dataStatement = connection.createStatement(query);
                        updateResultSet = connection.executeQuery(dataStatement, parameters, 0);
                        result.affectedCount += updateResultSet.getRowsAffected(); // Increase number of affected rows
                    } catch (Exception e) {
                        if (logger != null) {
                            logger.log(2, module, () -> StringUtils.format("Updating duplicate row is failed. Error:{0}", true,
                                    new Object[]{StringUtils.errorMessage(e)}));
                        }
                        // Rethrown after logging so the outer catch rolls back the whole
                        // transaction; a single failing row stops the transfer.
                        throw e;
                    } finally {
                        if (updateResultSet != null) {
                            updateResultSet.close();
                        }
                        if (dataStatement != null) {
                            dataStatement.close();
                        }
                    }
                }
                connection.finishTransferTable(table, options);
                // The commit runs only after every source row has been applied without error.
                TypeConverter.commitTransaction(connection, true, options.useTransaction, logger);
            } catch (Exception e) {
                TypeConverter.rollbackTransaction(connection, true, options.useTransaction, logger, e);
                throw e;
            } finally {
                // Runs on both the commit and the rollback path.
                TypeConverter.restoreAutoCommit(connection, originalAutocommit);
            }
            if (isTraced) {
                logger.log(5, module, "Updating duplicate row is successful. Effected Row: {0}", result.affectedCount);
            }
        }
        return result;
    }

    @Override
    protected String buildSql(SqlTable table, ColumnInfo[] columns, Integer[] targetIndexes, TransferOptions options) throws Exception {
        // Not used for update bulk copy
        return null;
    }

    protected String buildUpdateSql(SqlTable table, ColumnInfo[] columns, Integer[] targetIndexes) throws Exception {
        SqlUpdateStatement insertStatement = new SqlUpdateStatement(null);
        SqlCollection<SqlColumn> updateColumns = new SqlCollection<>();
        SqlConditionNode criteria = null;
        for(int i=0; i<targetIndexes.length; i++) {
            if(targetIndexes[i] != -1 ) {
                ColumnInfo col = columns[targetIndexes[i]];
                if (col.getIsKey()) {
                    SqlCriteria curCriteria = new SqlCriteria(new SqlGeneralColumn(col.getColumnName()), ComparisonType.EQUAL, new SqlValueExpression("@p" + targetIndexes[i]));
                    if (criteria == null) {
                        criteria = curCriteria;
                    } else {
                        criteria = new SqlCondition(criteria, SqlLogicalOperator.And, curCriteria);
                    }
                } else {
                    updateColumns.add(new SqlGeneralColumn(col.getColumnName(), new SqlValueExpression("@p" + targetIndexes[i])));
                }
            }
        }
        insertStatement.setColumns(updateColumns);
        insertStatement.setTable(table);
        insertStatement.setCriteria(criteria);
        SqlBuilder builder = SqlBuilder.createBuilder();
        builder.setStatement(insertStatement);

        return builder.build();
    }
}
