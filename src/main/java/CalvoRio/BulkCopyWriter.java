/*
 * Copies rows from a result set into a prepared statement, executing each row at once or adding it
 * to a JDBC batch. writeRows maps each target column to a source column by name, converts values,
 * checks string and binary sizes against the target, and skips rows whose key text was already
 * seen, recording them in keyRows. Batches execute every options.batchSize written rows and
 * transactions commit every options.transactionSize rows, with a final flush and commit after the
 * last row. On failure the error is logged with its cause chain, the transaction is rolled back,
 * and auto-commit is turned back on only if this writer turned it off.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ILogModule;
import cdata.sql.ILogger;
import cdata.sql.IRealDbBulkCopy;
import cdata.sql.IResultSet;
import cdata.sql.SqlTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

abstract class BulkCopyWriter {
    protected AbstractRealDbAccess connection;
    protected ILogger logger;
    protected int batchSize;
    protected BatchCallback callback;
    // Key of every written row; a duplicate key maps to a copy of the duplicate row's values.
    protected HashMap<String, Object> keyRows;
    /**
     * Only its presence is used here: when non-null, convertValue adds flag 4 to the connection's
     * conversion flags.
     */
    protected IRealDbBulkCopy bulkCopy;
    /**
     * Created lazily by getFormatter and reused afterwards.
     */
    protected LocaleFormatter formatter;

    protected BulkCopyWriter(AbstractRealDbAccess connection, ILogger logger, int batchSize) {
        this.connection = connection;
        this.logger = logger;
        this.batchSize = batchSize;
    }

    public abstract TransferResult write(IResultSet resultSet, SqlTable table, ColumnInfo[] columns,
            Integer[] columnMap, TransferOptions options) throws Exception;

    public void setCallback(BatchCallback callback) {
        this.callback = callback;
    }

    /**
     * Binds values by position: the n-th entry of columnMap that is not -1 becomes parameter n, so
     * the statement's placeholders must follow that order. The returned result is built from each
     * executeRow and executeBatch outcome; on failure the wrapped error is thrown after rollback.
     */
    protected TransferResult writeRows(PreparedStatement statement, IResultSet resultSet, ColumnInfo[] columns,
            Integer[] columnMap, TransferOptions options) throws Exception {
        TransferResult result = new TransferResult();
        int batchRows = options.batchSize;
        int transactionRows = options.transactionSize;
        // A transaction never commits fewer rows than a batch: batchSize 500 with transactionSize
        // 200 becomes 500, while 0 leaves only the final commit.
        if (transactionRows > 0 && transactionRows < batchRows) {
            transactionRows = batchRows;
        }
        ColumnInfo[] sourceColumns = resultSet.getMetadata();
        // String size checks need validation flag 2, a non-empty target column list and the
        // connection's checkColumnSize option; the binary checks further down do not depend on
        // this flag.
        boolean checkStringSize = options.hasValidationFlag(2) && columns != null && columns.length > 0
                && this.connection.getRealDbOptions().checkColumnSize();
        this.connection.setQueryTimeout(statement, options.commandTimeout);
        boolean autoCommitSuspended = false;
        // Set to true only when this call turned auto-commit off, so the finally block restores it
        // only in that case.
        if (options.useTransaction) {
            autoCommitSuspended = suspendAutoCommit();
        }
        // One slot per mapped column: columnMap {0, -1, 1} gives two values.
        int valueCount = 0;
        for (int i = 0; i < columnMap.length; i++) {
            if (columnMap[i].intValue() != -1) {
                valueCount++;
            }
        }
        Object[] values = new Object[valueCount];
        int[] sourceTypes = new int[valueCount];
        int[] targetTypes = new int[valueCount];
        boolean[] warned = null;
        // Duplicate tracking starts empty on every call.
        this.keyRows = new HashMap<>();
        int rowCount = 0;
        StringBuilder keyBuilder = null;
        boolean hasKey = hasKeyColumn(columns);
        if (options.skipDuplicates && hasKey) {
            keyBuilder = new StringBuilder();
        }
        Integer[] sourceIndexes = new Integer[columns.length];
        // sourceIndexes[i] is the result-set index of target column i, found by name with the
        // configured match mode.
        for (int i = 0; i < columnMap.length; i++) {
            sourceIndexes[i] = ColumnUtils.findColumn(resultSet.getMetadata(), columns[i].getColumnName(),
                    options.columnMatchMode);
        }
        // Converters exist only for mapped columns; where the factory gives none, convertValue is
        // used instead.
        ValueConverter[] converters = new ValueConverter[columnMap.length];
        for (int i = 0; i < columnMap.length; i++) {
            if (columnMap[i].intValue() != -1) {
                converters[i] = ValueConverterFactory.create(
                        sourceColumns[sourceIndexes[columnMap[i].intValue()].intValue()],
                        columns[columnMap[i].intValue()], options, getFormatter(options.locale));
            }
        }
        // Flags per source column are read from extra info and default to false when absent; they
        // choose the type passed to getValue.
        boolean[] unsigned = new boolean[sourceColumns.length];
        for (int i = 0; i < sourceColumns.length; i++) {
            unsigned[i] = StringUtil2.toBoolean(sourceColumns[i].getExtraInfo("isUnsigned"), false);
        }
        boolean[] localDateTime = new boolean[sourceColumns.length];
        if (options.useLocalDateTime) {
            for (int i = 0; i < sourceColumns.length; i++) {
                localDateTime[i] = StringUtil2.toBoolean(sourceColumns[i].getExtraInfo("IsLocalDateTime"), false);
            }
        }
        try {
            // Levels are checked once before the loop: 1 for errors, 2 for info and size warnings,
            // 5 for per-row parameter tracing.
            ILogModule module = LogCategory.TRANSFER.withConnId(this.connection.getUserConnectionId());
            boolean hasLogger = logger != null;
            boolean logErrors = hasLogger && logger.isEnabled(1, module);
            boolean logInfo = hasLogger && logger.isEnabled(2, module);
            boolean logTrace = hasLogger && logger.isEnabled(5, module);
            long nextTime = 0L;
            long processTime = 0L;
            long totalNextTime = 0L;
            long totalProcessTime = 0L;
            long totalCommitTime = 0L;
            // lastTime splits elapsed time into fetching (nextTime), processing (processTime) and
            // batch commits; the first two reset after each batch.
            long lastTime = System.currentTimeMillis();
            while (resultSet.next()) {
                long fetchEnd = System.currentTimeMillis();
                nextTime += fetchEnd - lastTime;
                lastTime = fetchEnd;
                rowCount++;
                // The progress monitor is polled on rows 1, 101, 201 and so on; a stopped monitor
                // aborts the transfer through the catch block.
                if (options.progress != null && (rowCount - 1) % 100 == 0
                        && !ProgressMonitor.isRunning(options.progress)) {
                    throw new Exception("Operation interrupted.");
                }
                StringBuilder parameters = null;
                int valueIndex = 0;
                int keyCount = 0;
                for (int i = 0; i < columnMap.length; i++) {
                    if (columnMap[i].intValue() != -1) {
                        ColumnInfo sourceColumn = sourceColumns[sourceIndexes[columnMap[i].intValue()].intValue()];
                        // Types are captured on the first row and reused for every later row.
                        if (rowCount == 1) {
                            sourceTypes[valueIndex] = sourceColumn.getDataType();
                            targetTypes[valueIndex] = columns[columnMap[i].intValue()].getDataType();
                        }
                        Object value;
                        // Unsigned columns are read with the type from
                        // ColumnUtils.toCompatibleType, local date-time columns as LOCALDATETIME,
                        // and all others with their own source type.
                        if (unsigned[sourceIndexes[columnMap[i].intValue()].intValue()]) {
                            value = resultSet.getValue(sourceIndexes[columnMap[i].intValue()].intValue(),
                                    ColumnUtils.toCompatibleType(sourceTypes[valueIndex]));
                        } else if (localDateTime[sourceIndexes[columnMap[i].intValue()].intValue()]) {
                            value = resultSet.getValue(sourceIndexes[columnMap[i].intValue()].intValue(), ColumnInfo.DATA_TYPE_LOCALDATETIME);
                        } else {
                            value = resultSet.getValue(sourceIndexes[columnMap[i].intValue()].intValue(),
                                    sourceTypes[valueIndex]);
                        }
                        if (converters[i] != null) {
                            value = converters[i].convert(value, options);
                        } else {
                            try {
                                value = convertValue(value, sourceColumn, options);
                            } catch (Exception e) {
                                if (logErrors) {
                                    logger.log(1, module,
                                            Messages.format("The value [{0}] for column [{1}] is not suitable for type: [{2}].",
                                            new Object[]{value == null ? "<NULL>" : value + "", sourceColumn.getColumnName(),
                                            sourceColumn.getDataTypeName()}));
                                }
                                value = null;
                            }
                        }
                        // 12 = VARCHAR, 1 = CHAR
                        if (checkStringSize && value != null
                                && (sourceTypes[valueIndex] == java.sql.Types.VARCHAR || sourceTypes[valueIndex] == java.sql.Types.CHAR)
                                && !sourceColumn.getIsKey()) {
                            // Key source columns are excluded from this check. The limit in
                            // characters is the column size divided by bytesPerChar: size 100 with
                            // 2 bytes per char allows 50.
                            ColumnInfo targetColumn = columns[columnMap[i].intValue()];
                            String text = value.toString();
                            boolean[] truncated = new boolean[1];
                            truncated[0] = false;
                            // A size of -1 or 0 means no limit, so nothing is truncated.
                            if (targetColumn.getColumnSize() != -1 && targetColumn.getColumnSize() != 0) {
                                // With data flag 2 the shortened text replaces the value; without
                                // it truncateString runs only to set truncated[0].
                                if (options.hasDataFlag(2)) {
                                    value = this.connection.truncateString(text,
                                            targetColumn.getColumnSize() / options.bytesPerChar, truncated);
                                } else {
                                    this.connection.truncateString(text, targetColumn.getColumnSize() / options.bytesPerChar,
                                            truncated);
                                }
                            }
                            if (truncated[0]) {
                                if (logInfo) {
                                    // warned is indexed by columnMap position and created on first
                                    // use, so each column logs its size warning at most once per
                                    // call.
                                    if (warned == null) {
                                        warned = new boolean[columns.length];
                                    }
                                    if (!warned[i]) {
                                        warned[i] = true;
                                        logger.log(2, module,
                                                "Warning: The size of data for the column '{0}' with size '{1}' is too large and {2} truncated to '{3}'.",
                                                targetColumn.getColumnName(), text.length() + "",
                                                options.hasDataFlag(2) ? "is" : "may be", targetColumn.getColumnSize() + "");
                                    }
                                }
                                // Oversized text aborts the transfer only when truncation is off
                                // and error flag 1 is set; otherwise the full value is sent.
                                if (!options.hasDataFlag(2) && options.hasErrorFlag(1)) {
                                    throw new Exception("Warning: The size of string data for the column '"
                                            + targetColumn.getColumnName() + "' with size '" + text.length()
                                            + "' is too large.");
                                }
                            }
                        // -2 = BINARY, -3 = VARBINARY, -4 = LONGVARBINARY
                        } else if (value != null && (sourceTypes[valueIndex] == java.sql.Types.BINARY || sourceTypes[valueIndex] == java.sql.Types.VARBINARY
                                || sourceTypes[valueIndex] == java.sql.Types.LONGVARBINARY) && !sourceColumn.getIsKey()) {
                            // Binary limits are in bytes, with no bytesPerChar division; data flag
                            // 8 turns on truncation, and error flag 1 without it aborts.
                            ColumnInfo targetColumn = columns[columnMap[i].intValue()];
                            if (targetColumn.getColumnSize() != -1 && targetColumn.getColumnSize() != 0) {
                                if (value instanceof byte[]) {
                                    byte[] bytes = (byte[]) value;
                                    if (bytes.length > targetColumn.getColumnSize()) {
                                        if (logInfo) {
                                            if (warned == null) {
                                                warned = new boolean[columns.length];
                                            }
                                            if (!warned[i]) {
                                                warned[i] = true;
                                                logger.log(2, module,
                                                        "Warning: The size of data for the column '{0}' with size '{1}' is too large and may be truncated to '{2}'.",
                                                        targetColumn.getColumnName(), bytes.length + "",
                                                        targetColumn.getColumnSize() + "");
                                            }
                                        }
                                        if (!options.hasDataFlag(8) && options.hasErrorFlag(1)) {
                                            throw new Exception("Warning: The size of binary data for the column '"
                                                    + targetColumn.getColumnName() + "' with size '" + bytes.length
                                                    + "' is too large.");
                                        }
                                        // For example, 10 bytes going into a column of size 8 keep
                                        // the first 8.
                                        if (options.hasDataFlag(8)) {
                                            value = Arrays.copyOf(bytes, targetColumn.getColumnSize());
                                        }
                                    }
                                } else if (value instanceof Blob) {
                                    Blob blob = (Blob) value;
                                    if (blob.length() > targetColumn.getColumnSize()) {
                                        if (logInfo) {
                                            if (warned == null) {
                                                warned = new boolean[columns.length];
                                            }
                                            if (!warned[i]) {
                                                warned[i] = true;
                                                logger.log(2, module,
                                                        "Warning: The size of data for the column '{0}' with size '{1}' is too large and may be truncated to '{2}'.",
                                                        targetColumn.getColumnName(), blob.length() + "",
                                                        targetColumn.getColumnSize() + "");
                                            }
                                        }
                                        if (!options.hasDataFlag(8) && options.hasErrorFlag(1)) {
                                            throw new Exception("Warning: The size of binary data for the column '"
                                                    + targetColumn.getColumnName() + "' with size '" + blob.length()
                                                    + "' is too large.");
                                        }
                                        if (options.hasDataFlag(8)) {
                                            // The blob is wrapped in a TruncatedBlob limited to
                                            // the column size instead of being copied.
                                            value = new TruncatedBlob(blob, targetColumn.getColumnSize());
                                        }
                                    }
                                } else if (value instanceof ByteArrayInputStream && options.hasDataFlag(8)) {
                                    value = new TruncatedStream((ByteArrayInputStream) value,
                                            targetColumn.getColumnSize());
                                }
                            }
                        }
                        // Each key part is prefixed by its key position and terminated by '\0'. A
                        // null part adds no text but still counts in keyCount.
                        if (sourceColumn.getIsKey() && keyBuilder != null) {
                            if (value != null) {
                                keyBuilder.append(keyCount).append(':').append(value.toString()).append('\0');
                            }
                            keyCount++;
                        }
                        if (logTrace) {
                            if (parameters == null) {
                                parameters = new StringBuilder();
                            } else {
                                parameters.append(", ");
                            }
                            parameters.append(Messages.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
                                    new Object[]{sourceColumn.getColumnAlias(), Integer.valueOf(sourceTypes[valueIndex]),
                                    value == null ? "<NULL>" : ColumnUtils.format(value, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")}));
                        }
                        // values is reused for every row, so anything kept beyond this row must be
                        // cloned, as the duplicate path does.
                        values[valueIndex] = value;
                        valueIndex++;
                    }
                }
                // If every key part is null the key text is empty, and the row is written without
                // a duplicate check.
                if (keyBuilder != null && keyBuilder.length() > 0) {
                    String key = keyBuilder.toString();
                    keyBuilder.setLength(0);
                    // The first occurrence of a key is stored with null. A duplicate keeps a clone
                    // of its values only when the row has more mapped columns than key columns,
                    // later duplicates overwriting earlier ones, and the row is neither written
                    // nor counted toward the batch and transaction thresholds.
                    if (this.keyRows.containsKey(key)) {
                        rowCount--;
                        if (values.length > keyCount) {
                            this.keyRows.put(key, values.clone());
                        }
                        if (logInfo) {
                            logger.log(2, module, "The current row with key = '{0}' is a duplicate.", key);
                        }
                        continue;
                    }
                    this.keyRows.put(key, null);
                }
                if (options.useBatch) {
                    addBatch(statement, values, targetTypes);
                } else {
                    result.add(executeRow(statement, values, targetTypes));
                }
                if (options.progress != null) {
                    ProgressMonitor.increment(options.progress, 1L);
                }
                if (logTrace) {
                    logger.log(5, module, Messages.format("Prepared Parameters: {0}.", new Object[]{parameters.toString()}));
                }
                // With batchRows 500 the batch executes after rows 500, 1000 and so on; the
                // remainder goes to the final executeBatch after the loop.
                if (options.useBatch && batchRows > 0 && rowCount % batchRows == 0) {
                    long commitStart = System.currentTimeMillis();
                    if (logInfo) {
                        logger.log(2, module, rowCount + " rows are being committed.");
                    }
                    result.add(executeBatch(statement));
                    long commitEnd = System.currentTimeMillis();
                    long commitTime = commitEnd - commitStart;
                    // Moving lastTime past the commit keeps commit time out of processTime.
                    lastTime = commitEnd;
                    if (logInfo) {
                        logger.log(2, module,
                                rowCount + " rows are committed. Elapsed time: " + (nextTime + processTime + commitTime)
                                + "ms, Next time: " + nextTime + "ms, Process time: " + processTime
                                + "ms, Commit time: " + commitTime + "ms");
                    }
                    totalNextTime += nextTime;
                    totalProcessTime += processTime;
                    totalCommitTime += commitTime;
                    nextTime = 0L;
                    processTime = 0L;
                }
                // With transactionRows 1000, a commit follows rows 1000, 2000 and so on.
                if (options.useTransaction && transactionRows > 0 && rowCount % transactionRows == 0) {
                    commitTransaction();
                    if (logTrace) {
                        logger.log(5, module, Messages.format("Ended transaction"));
                    }
                }
                long processEnd = System.currentTimeMillis();
                processTime += processEnd - lastTime;
                lastTime = processEnd;
            }
            // Executes the rows left since the last full batch.
            if (options.useBatch) {
                long commitStart = System.currentTimeMillis();
                if (logInfo) {
                    logger.log(2, module, rowCount + " rows are being committed.");
                }
                result.add(executeBatch(statement));
                long commitTime = System.currentTimeMillis() - commitStart;
                if (logInfo) {
                    logger.log(2, module,
                            rowCount + " rows are committed. Elapsed time: " + (nextTime + processTime + commitTime)
                            + "ms, Next time: " + nextTime + "ms, Process time: " + processTime
                            + "ms, Commit time: " + commitTime + "ms");
                }
                totalNextTime += nextTime;
                totalProcessTime += processTime;
                totalCommitTime += commitTime;
            }
            // Commits whatever the last periodic commit left open.
            if (options.useTransaction) {
                commitTransaction();
            }
            if (logInfo) {
                logger.log(2, module,
                        "The transfer is finished. Elapsed time: " + (totalNextTime + totalProcessTime + totalCommitTime)
                        + "ms, Next time: " + totalNextTime + "ms, Process time: " + totalProcessTime
                        + "ms, Commit time: " + totalCommitTime + "ms");
            }
        } catch (Exception e) {
            StringBuilder details = new StringBuilder();
            StringBuilder message = new StringBuilder();
            // For batch failures the message reports the rows affected: counts from the exception
            // plus those already in the result.
            if (e instanceof BatchUpdateException) {
                int affected = countAffected(((BatchUpdateException) e).getUpdateCounts()) + result.affectedCount;
                details.append(StringUtil2.format("Updating Row is failed. ERROR: {0}, AffectedCount: {1} ",
                        new String[]{e.getMessage(), String.valueOf(affected)}));
                message.append(StringUtil2.format("Updating Row is failed. ERROR: {0}, AffectedCount: {1} ",
                        new String[]{e.getMessage(), String.valueOf(affected)}));
            } else if (!StringUtil2.isNullOrEmpty(this.connection.getLogBuffer())) {
                details.append(this.connection.getLogBuffer())
                        .append(StringUtil2.getSystemProperty("line.separator", "\r\n"));
                message.append(this.connection.getLogBuffer());
            } else {
                details.append("Failed to cache row [").append(rowCount).append("] ").append(StringUtil2.describe(e))
                        .append(StringUtil2.getSystemProperty("line.separator", "\r\n"));
                message.append("Failed to cache row [").append(rowCount).append("] ").append(e.getMessage());
            }
            details.append("StackTrace:\r\n").append(StringUtil2.getStackTrace(e));
            // details receives every cause with its stack trace; message stays short and becomes
            // the thrown exception's text.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                details.append("\r\n").append(cause).append("\r\n");
                details.append("StackTrace:\r\n").append(StringUtil2.getStackTrace(cause));
            }
            result.error = new Exception(message.toString(), e);
            // A rollback failure is added to details but does not replace the original error.
            if (options.useTransaction) {
                try {
                    rollbackTransaction();
                } catch (Exception rollbackError) {
                    details.append("Failed to rollback transaction ").append(StringUtil2.describe(rollbackError))
                            .append(StringUtil2.getSystemProperty("line.separator", "\r\n"));
                }
            }
            // The full details go to the log at level 0, apart from the short message that is
            // thrown.
            if (logger != null) {
                logger.log(0, LogCategory.TRANSFER.withConnId(this.connection.getUserConnectionId()),
                        details.toString());
            }
            // The thrown error is also kept in result.error.
            throw result.error;
        } finally {
            // Runs on success and on failure, turning auto-commit back on only when
            // suspendAutoCommit changed it.
            if (options.useTransaction && autoCommitSuspended) {
                resumeAutoCommit();
            }
        }
        return result;
    }

    /**
     * Must return SQL whose parameter placeholders follow the order of the mapped entries in
     * columnMap, because values are bound 1..n in that order.
     */
    protected abstract String buildSql(SqlTable table, ColumnInfo[] columns, Integer[] columnMap,
            TransferOptions options) throws Exception;

    /**
     * Logs the SQL at level 4, then prepares it on the native connection.
     */
    protected PreparedStatement prepareStatement(SqlTable table, ColumnInfo[] columns, Integer[] columnMap,
            TransferOptions options) throws Exception {
        String sql = buildSql(table, columns, columnMap, options);
        if (logger != null) {
            logger.log(4, LogCategory.STATEMENT.withConnId(connection.getUserConnectionId()),
                    "Preparing statement: [{0}].", sql);
        }
        return connection.getNativeConnection().prepareStatement(sql);
    }

    /**
     * Binds parameters 1..n from values, using the target type for nulls and setBinaryStream for
     * streams, then queues the row; executeRow binds the same way but runs the statement
     * immediately.
     */
    protected void addBatch(PreparedStatement statement, Object[] values, int[] types) throws Exception {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                statement.setNull(i + 1, types[i]);
            } else if (values[i] instanceof InputStream) {
                statement.setBinaryStream(i + 1, (InputStream) values[i]);
            } else {
                statement.setObject(i + 1, values[i]);
            }
        }
        statement.addBatch();
    }

    /**
     * clearBatch runs even when executeBatch throws, so a failed batch is not resubmitted with the
     * next one; a BatchUpdateException passes up unchanged for writeRows to report.
     */
    protected TransferResult executeBatch(PreparedStatement statement) throws Exception {
        TransferResult result = new TransferResult();
        int[] counts;
        try {
            counts = statement.executeBatch();
        } catch (BatchUpdateException e) {
            throw e;
        } finally {
            statement.clearBatch();
        }
        result.affectedCount = countAffected(counts);
        return result;
    }

    protected void beginTransaction() throws Exception {
        connection.beginTransaction();
    }

    protected void commitTransaction() throws Exception {
        connection.commitTransaction();
    }

    protected void rollbackTransaction() throws Exception {
        connection.rollbackTransaction();
    }

    /**
     * Data flag 4 gives flag 1 and a set bulkCopy adds 4, so both together give 5; the column
     * passed in supplies the data type handed to the connection.
     */
    protected Object convertValue(Object value, ColumnInfo column, TransferOptions options) throws Exception {
        int flags = 0;
        if (options.hasDataFlag(4)) {
            flags = 1;
        }
        if (bulkCopy != null) {
            flags |= 4;
        }
        return connection.convertValue(value, column.getDataType(), flags);
    }

    /**
     * Executes at once and reports the count from executeUpdate.
     */
    protected TransferResult executeRow(PreparedStatement statement, Object[] values, int[] types) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                statement.setNull(i + 1, types[i]);
            } else if (values[i] instanceof InputStream) {
                statement.setBinaryStream(i + 1, (InputStream) values[i]);
            } else {
                statement.setObject(i + 1, values[i]);
            }
        }
        TransferResult result = new TransferResult();
        result.affectedCount = statement.executeUpdate();
        return result;
    }

    /**
     * Returns the map from the most recent writeRows call, which replaces it at its start.
     */
    protected HashMap<String, Object> getKeyRows() {
        return keyRows;
    }

    /**
     * Returns true only when auto-commit was on and is now off. If it was already off, or the
     * change fails, it returns false, and a failure is logged at level 2.
     */
    protected boolean suspendAutoCommit() {
        try {
            if (!connection.getAutoCommit()) {
                return false;
            }
            connection.setAutoCommit(false);
            return true;
        } catch (Exception e) {
            if (logger != null) {
                logger.log(2, LogCategory.TRANSACTION.withConnId(connection.getUserConnectionId()),
                        "Unable to suspend the AutoCommit.");
            }
            return false;
        }
    }

    /**
     * Failures are logged at level 2 and not thrown.
     */
    protected void resumeAutoCommit() {
        try {
            connection.setAutoCommit(true);
        } catch (Exception e) {
            if (logger != null) {
                logger.log(2, LogCategory.TRANSACTION.withConnId(connection.getUserConnectionId()),
                        "Unable to resume the AutoCommit.");
            }
        }
    }

    /**
     * Sums positive counts and counts SUCCESS_NO_INFO as one row, while zero and other negative
     * codes add nothing: {3, -2, -3} gives 4.
     */
    private int countAffected(int[] counts) {
        int total = 0;
        if (counts != null) {
            for (int count : counts) {
                if (count > 0) {
                    total += count;
                } else if (count == -2) {
                    // -2 = SUCCESS_NO_INFO: counted as one row
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * True when any target column is a key; a null array gives false.
     */
    private boolean hasKeyColumn(ColumnInfo[] columns) {
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].getIsKey()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The locale of the first call fixes the formatter; later calls return it unchanged, whatever
     * locale they pass.
     */
    private LocaleFormatter getFormatter(String locale) {
        if (formatter == null) {
            formatter = LocaleFormatter.factory.create();
            formatter.setLocale(new Locale(locale));
        }
        return formatter;
    }
}
