/*
 * Holds user-facing message texts as public static final String constants, and helpers, with no
 * state. The texts take three forms: complete sentences, templates whose {0}, {1} and higher
 * positional placeholders are filled by the caller, and prefixes or suffixes ending or starting
 * with a space, colon, quote or bracket that the caller joins with detail text. Each constant has
 * a literal initializer, so it is a compile-time constant that Java inlines into every class using
 * it, and changing a text takes effect only where those classes are recompiled.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorSource;

public class ErrorMessages {

    /**
     * Looks a text up for the user's language. The texts have no translations, so each comes back
     * as written.
     */
    public static String localize(String text) {
        return text;
    }

    public static String get(String text) {
        return localize(text);
    }

    /**
     * Fills the {0}-style placeholders with the arguments; without arguments the text is returned
     * as written.
     */
    public static String format(String template, Object... args) {
        String text = localize(template);
        return args == null || args.length == 0 ? text : StringUtil2.format(text, true, args);
    }

    /**
     * An error in the SQL text, with the {0}-style placeholders filled.
     */
    public static DriverException createException(String template, Object... args) {
        return ErrorFactory.create(ErrorSource.SQL, template, args);
    }

    public static DriverException create(String text) {
        return createException(text);
    }

    public static DriverException newException(String text) {
        return createException(text);
    }

    /**
     * The error of the named formatter or function.
     */
    public static CacheMissException exception(String source, String text) {
        return ErrorFactory.create(source, text);
    }

    /**
     * Both texts name a required connection setting, driver and DBQ, that has to be present before
     * connecting.
     */
    public static final String driverMissingMessage = "You must provide a driver to connect access.";
    public static final String dbqMissingMessage = "You must provide a DBQ to connect access.";
    /**
     * Ends in "Error:" with no trailing space, so whatever the caller appends follows the colon
     * directly.
     */
    public static final String commitCleanupFailedMessage = "Commit the cleanup actions is failed. Error:";
    /**
     * The two history-mode texts both direct the user to set DropExisting to true, one for turning
     * history mode on and one for turning it off.
     */
    public static final String historyOffReplicatedMessage = "This table has been previously replicated with History Mode off. Set DropExisting to true to start using history mode.";
    public static final String historyOnReplicatedMessage = "This table has been previously replicated with History Mode on. Set DropExisting to true to use Incremental Replication.";
    /**
     * {0} takes the table name and {1} the cache provider, so callers must pass arguments in that
     * order.
     */
    public static final String columnInfoRetrieveFailedMessage = "Unable to retrieve the column information of '{0}' table from '{1}' cache provider.";
    public static final String truncateTableFailedMessage = "Unable to truncate the table '{0}'.";
    public static final String truncateErrorMessage = "Truncating table is failed, ERROR: {0}";
    public static final String tableOrColumnsMissingMessage = "Lack of table name or the column information for creating table.";
    /**
     * The column-versus-cache group pairs a mismatch text with a matching "Unable to ..." text; in
     * the failure texts {0} is the column and {1} is trailing error detail.
     */
    public static final String columnNotInCacheMessage = "Column [{0}] can't be found in the cache.";
    public static final String addColumnFailedMessage = "Unable to add the column [{0}] to the schema. {1}";
    public static final String columnNameMismatchMessage = "Column name [{0}] does not match the name [{1}] found in the cache.";
    public static final String modifyColumnFailedMessage = "Unable to modify the column [{0}] from the schema. {1}";
    /**
     * Takes three arguments: the column, its type, and the type found in the cache.
     */
    public static final String dataTypeMismatchMessage = "Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).";
    public static final String modifyDataTypeFailedMessage = "Unable to modify the column [{0}] data type from the schema. {1}";
    /**
     * Follows the same three-argument order as the data-type text: column, its size, and the
     * cached size.
     */
    public static final String columnSizeMismatchMessage = "Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).";
    public static final String modifyColumnSizeFailedMessage = "Unable to modify the column [{0}] size from the schema. {1}";
    public static final String cachedColumnMissingFromSchemaMessage = "Column [{0}] in the cache can't be found from the schema.";
    public static final String dropColumnFailedMessage = "Unable to drop the column [{0}] from the schema. {1}";
    /**
     * The "Lack of ..." texts carry no placeholders and name which inputs an add, change, rename
     * or drop of a column needs.
     */
    public static final String addColumnMissingInfoMessage = "Lack of table name or the column information for adding column.";
    public static final String changeTypeSizeMissingInfoMessage = "Lack of the table name or the column information for changing column data type or column size or scale.";
    public static final String renameColumnMissingInfoMessage = "Lack of the table name or the column information for changing column name.";
    public static final String dropColumnMissingInfoMessage = "Lack of the table name or the column name for dropping column.";
    /**
     * Has one placeholder, the table name, and states that the action becomes insert-only because
     * no primary key was found.
     */
    public static final String optimizeInsertOnlyMessage = "Optimize the action to Insert Only since there's no primary key found in the table '{0}'";
    public static final String bulkWriteUnsupportedMessage = "Unable the transfer rows because the 'Bulk Write Mode' is not supported.";
    public static final String bulkTransferUnsupportedMessage = "Unable the transfer rows because the 'Bulk Transfer Action' is not supported.";
    public static final String operationInterruptedMessage = "Operation interrupted.";
    /**
     * The template ends with a space after {1}, which stays in the formatted text.
     */
    public static final String updateRowFailedMessage = "Updating Row is failed. ERROR: {0}, AffectedCount: {1} ";
    /**
     * Opens a bracket that the text itself never closes, so the row detail the caller appends
     * comes right after it.
     */
    public static final String cacheRowFailedMessage = "Failed to cache row [";
    /**
     * The transaction, batch and auto-commit texts end with a space or a colon-space, so an error
     * description can be appended directly.
     */
    public static final String rollbackTransactionFailedMessage = "Failed to rollback transaction ";
    public static final String rollbackErrorMessage = "Unable to rollback transaction. Error: ";
    public static final String commitTransactionFailedMessage = "Failed to commit transaction. Error: ";
    public static final String clearBatchFailedMessage = "Failed to clear batch. Error: ";
    public static final String suspendAutoCommitFailedMessage = "Unable to suspend the AutoCommit.";
    public static final String resumeAutoCommitFailedMessage = "Unable to resume the AutoCommit.";
    public static final String transferRowsFailedMessage = "Unable to transfer rows. ";
    /**
     * The temporary-table drop texts differ in arity: one takes table and error, one takes only
     * the table, and one takes none.
     */
    public static final String deleteTempTableFailedMessage = "Unable to delete the temporary table: {0}. Error: {1}";
    public static final String dropTempTableFailedMessage = "Unable to drop the temporary table {0}.";
    public static final String dropTempTableErrorMessage = "Unable to drop the temp table[{0}], error: {1}";
    public static final String dropTempTableGenericMessage = "Drop temporary table failed. ";
    public static final String updateDuplicateRowFailedMessage = "Updating duplicate row is failed. Error:{0}";
    /**
     * The backup and restore texts all take {0} as the table and {1} as the error, and pair a
     * backup step with its restoration counterpart.
     */
    public static final String dropBackupTableFailedMessage = "Unable to drop the backup table of '{0}'. Error: {1}";
    public static final String dropTableForBackupFailedMessage = "Unable to drop the table '{0}' for backup. Error: {1}";
    public static final String renameTableForBackupFailedMessage = "Unable to rename the table '{0}' for backup. Error: {1}";
    public static final String dropTableForRestoreFailedMessage = "Unable to drop the table '{0}' for restoration. Error: {1}";
    public static final String renameBackupForRestoreFailedMessage = "Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}";
    public static final String createBackupTableFailedMessage = "Unable to create the backup table of the '{0}' for backup. Error: {1}";
    public static final String mergeToBackupFailedMessage = "Unable to merge the original table '{0}' to the backup table for backup. Error: {1}";
    public static final String clearOriginalRowsFailedMessage = "Unable to clear rows of the original table '{0}'. Error: {1}";
    public static final String mergeBackupToOriginalFailedMessage = "Unable to merge the backup table back to the original table '{0}' for restoration. Error: {1}";
    public static final String columnTypeObjectTypeMismatchMessage = "The column type() is not the same as the object type(";
    /**
     * Connection-setting texts for server and port; the database, host, protocol and service-name
     * texts further down follow the same pattern.
     */
    public static final String serverMissingMessage = "You must provide a server to connect.";
    public static final String portMissingMessage = "To connect please provide a value for port.";
    public static final String originalOrTempTableNameMissingMessage = "Lack of the original table name or temp table name.";
    public static final String columnInfoMissingMessage = "Lack of the column information.";
    public static final String sourceSchemaFailedMessage = "Failed to retrieve the source table schema";
    /**
     * Both driver-query texts take the error as {0}.
     */
    public static final String tableTypesFailedMessage = "Unable to get the tabletypes from the examplecorp driver. Error: {0}";
    public static final String capabilitiesFailedMessage = "Unable to get the capabilities from the examplecorp driver. Error: {0}";
    /**
     * The three texts that follow carry no placeholders and report failures or unsupported calls
     * for specific database targets.
     */
    public static final String mariaDbCreateFailedMessage = "[MariaDB] Creating CDATAMariaDBDataAccess is failed.";
    public static final String cdatMariaDbUnsupportedMessage = "The CDatMariaDB could not invoked this method.";
    public static final String singleStoreUnsupportedMessage = "The SingleStore could not invoked this method.";
    /**
     * Both hook texts take one argument, the error, placed after the literal "ERROR:".
     */
    public static final String postWriteFailedMessage = "Invoking postWrite is failed, ERROR: {0}";
    public static final String preWriteFailedMessage = "Invoking preWrite is failed. ERROR: {0}";
    /**
     * This group covers change-capture setup and log reading. Checks on log mode, supplemental
     * logging and version come first, and positions such as start and end SCN are fetched
     * afterwards.
     */
    public static final String oracleLogMinerRequiredMessage = "Please enable the Oracle LogMiner or Oracle Flashback Query when ReplicationType is set to ChangeDataCapture";
    public static final String logModeCheckFailedMessage = "Failed to check the database log mode";
    public static final String dbVersionCheckFailedMessage = "Failed to check the database version";
    /**
     * {0} is the source table, and the text asks for DropExisting=true and a full replication.
     */
    public static final String logMinerDictionaryMismatchMessage = "When analyzing logs with LogMiner, a dictionary mismatch issue was encountered due to metadata changes in the source table '{0}'. Please set DropExisting=true and perform a full replication.";
    public static final String tableNotExistMessage = "The table {0} does not exist.";
    /**
     * {0} is the table that needs its column-level supplemental log enabled.
     */
    public static final String allColumnsSupplementalLogMessage = "The table {0} need to enable the ALL COLUMNS SUPPLEMENTAL LOG.";
    public static final String archiveLogRequiredMessage = "It is necessary to enable the ARCHIVELOG";
    public static final String supplementalLogRequiredMessage = "It is necessary to enable the SUPPLEMENTAL LOG";
    public static final String tableSupplementalCheckFailedMessage = "Failed to check the table-level SUPPLEMENTAL logging";
    public static final String logMinerStartFailedMessage = "Failed to start the LogMiner";
    public static final String logMinerEndFailedMessage = "Failed to end the LogMiner";
    public static final String redoLogFilesFailedMessage = "Failed to get the redo log files";
    public static final String endScnFailedMessage = "Failed to get the end SCN";
    public static final String startScnFailedMessage = "Failed to get the start SCN";
    /**
     * The end-deltatoken text takes {0} as detail after the sentence.
     */
    public static final String endDeltaTokenFailedMessage = "Failed to get the end deltatoken. {0}";
    public static final String startPositionFailedMessage = "Failed to get the Start Position";
    /**
     * Ends in "table: ", so the caller appends the table name.
     */
    public static final String wildcardAndGeneralColumnsMessage = "Cannot support replicating both wildcard column and general columns, table: ";
    public static final String featureDisabledMessage = "The feature is disabled";
    /**
     * The temporary-table creation texts end in ", " or ". ", and the primary-key one ends in ",
     * ", so a reason can follow.
     */
    public static final String tempTableCreateFailedMessage = "Failed to create the temp table, ";
    public static final String createTempTableFailedMessage = "Create temporary table failed. ";
    public static final String tempTablePrimaryKeyFailedMessage = "Failed to add primary key for the temp table, ";
    /**
     * This server-specific group covers change-capture prerequisites, version retrieval, and the
     * rule that a limit needs an ordering clause.
     */
    public static final String sqlServerCdcRequiredMessage = "Please enable the SQL Server Change Data Capture or SQL Server Change Tracking When ReplicationType is set to ChangeDataCapture";
    /**
     * {0} is the error, placed right after "Error:" with no space.
     */
    public static final String sqlServerVersionFailedMessage = "[Sql Server] Retrieveing server version is failed. Error:{0}";
    public static final String sqlServerOrderByRequiredMessage = "SQL Server requires OrderBy clause to be set when Limit is used.";
    public static final String unsupportedStatusMessage = "Unsupported status value";
    public static final String endPositionFailedMessage = "Failed to get the end position";
    public static final String objectIdFailedMessage = "Failed to get the object id";
    /**
     * Names both inputs, the source table and the temporary table, required together.
     */
    public static final String sourceAndTempTableNameRequiredMessage = "Both the source table name and the temp table name are required.";
    public static final String databaseNameMissingMessage = "You must provide a value for the database to connect to.";
    public static final String databaseNotFoundMessage = "The specified database could not be found: ";
    public static final String createTableInfoFailedMessage = "Unable to retrieve the create table information for the original table '{0}'.";


    /**
     * Both file texts end in "path: ", so the caller appends the file path.
     */
    public static final String fileNotFoundMessage = "File not found, path: ";
    public static final String fileEmptyMessage = "This file is empty, path: ";
    /**
     * The binary-log reading group ends most texts with a trailing space so that the offending
     * value, such as an event size, event type or checksum, can be appended.
     */
    public static final String insufficientBufferMessage = "Insufficient incoming buffer to read.";
    public static final String invalidLengthEncodedIntegerMessage = "Invalid length-encoded integer";
    public static final String notBinlogFileMessage = "This is not a Binlog file.";
    public static final String invalidEventSizeMessage = "Invalid event size ";
    public static final String unexpectedFirstEventMessage = "Unexpected first event ";
    public static final String unknownEventTypeMessage = "Unknown event type ";
    public static final String unknownBinlogChecksumMessage = "Unknown binlog checksum ";
    public static final String binlogSkipUnsupportedMessage = "This binlog version does not support skipping event ";
    public static final String invalidBinaryLengthMessage = "Invalid binary length for type ";
    public static final String unknownMysqlTypeMessage = "Unknown MySQL data type ";
    /**
     * The largest template, with five arguments in order: the error, server id, binlog file name,
     * binlog position and download folder.
     */
    public static final String binlogDumpFailedMessage = "Failed to call SYS_COM_BINLOG_DUMP, error: {0}. Parameters: server_id={1}, binlog_filename={2}, binlog_pos={3}, download_folder={4}.";
    public static final String unknownRowEventTypeMessage = "The type of ROW_EVENT is unknown.";
    public static final String lockTypeUnsupportedMessage = "The lockType is not supported.";
    public static final String logBinDisabledMessage = "The variable 'log_bin' is not enabled.";
    public static final String binlogVariablesCheckFailedMessage = "Binlog variables check failed, error: ";
    /**
     * Ends with "is: ", so the caller appends the current format value.
     */
    public static final String binlogFormatUnsupportedMessage = "Only support 'binlog_format=ROW', current value is: ";
    public static final String binlogFileListEmptyMessage = "Binlog file list is empty.";
    public static final String binlogFileListFailedMessage = "Failed to get binlog file list, error: ";
    public static final String masterStatusFailedMessage = "Failed to get Master Status, error: ";
    /**
     * Names the two values the binary-log reader needs to start: a log name and a position.
     */
    public static final String startingBinlogEmptyMessage = "The starting binlog name and position cannot be empty.";
    public static final String databaseNameEmptyMessage = "The database name is empty.";
    public static final String hostMissingMessage = "To connect please provide a value for host.";
    public static final String protocolMissingMessage = "To connect please provide a value for protocol.";
    public static final String serviceNameOrSidMissingMessage = "To connect please provide a value for ServiceName or SID.";
    /**
     * Raised when the internal decimal format cannot be parsed.
     */
    public static final String invalidOracleDecimalMessage = "Invalid Oracle Decimal internal format was found.";
    /**
     * Takes three arguments in order: what was expected, what was found, and the position.
     */
    public static final String expectedFoundPositionMessage = "Expected {0} but found {1} instead at position {2}.";
    /**
     * The parser texts end with ": " or ", " so the raw input can follow.
     */
    public static final String malformedOracleParamsMessage = "Malformed Oracle Parameters: ";
    public static final String logParseFailedMessage = "Failed to parse log data, raw value: ";
    public static final String unknownOperationTypeMessage = "Unknown operation type, data: ";
    public static final String wal2jsonParseFailedMessage = "Failed to parse wal2json result, data";
    /**
     * The logical-replication texts name the slot property and its decoding plugin, and those
     * ending with ": " take the plugin name or error.
     */
    public static final String logicalSlotEmptyMessage = "The 'LogicalReplicationSlot' property cannot be empty";
    public static final String getPluginFailedMessage = "Failed to get the plugin, error: ";
    public static final String decodingPluginEmptyMessage = "The decoding plugin of slot cannot be empty";
    public static final String unsupportedDecodingPluginMessage = "Unsupported decoding plugin: ";
    public static final String getLogLsnFailedMessage = "Failed to get the log lsn, error: ";
    public static final String olderChangesQueryFailedMessage = "Failed to query changes older than 5 days, error: ";
    public static final String consumeSlotChangesFailedMessage = "Failed to consume slot changes, error: ";
    /**
     * Connection-lifecycle texts. "Error:" and "ERROR:" endings take appended detail, and
     * createConnectionNullMessage takes the driver as {0}.
     */
    public static final String openConnectionFailedMessage = "Opening connection is failed. Error:";
    public static final String connectionOpenedMessage = "The connection is opened.";
    public static final String dataConnectionNotSetMessage = "IDataConnection must be set.";
    public static final String createConnectionNullMessage = "Create Connection failed. The connection is null. Driver: {0}.";
    public static final String testConnectionFailedMessage = "Error testConnection. ERROR:";
    /**
     * Both take {0} as the statement or action and {1} as the error.
     */
    public static final String executeFailedMessage = "Failed to execute {0}, {1}.";
    public static final String closeStatementFailedMessage = "Failed to close statement {0}, {1}.";
    public static final String connectionNotOpenMessage = "The connection is not open.";
    /**
     * Ends with an opening quote, so the caller appends the table name and whatever closes the
     * quote.
     */
    public static final String dropTableFailedPrefix = "Failed to drop table '";
    /**
     * {0} is the table and {1} is the trailing error detail.
     */
    public static final String dropTableFailedMessage = "Dropping '{0}' table is failed. {1}";
    public static final String columnNotFoundMessage = "Cannot find the column: ";
    /**
     * The merge texts end in "error: " for the caller to append the error.
     */
    public static final String mergeTableRowsFailedMessage = "Failed to merge table rows, error: ";
    public static final String mergeInsertUpdateFailedMessage = "Failed to merge the insert and update rows, error: ";
    public static final String mergeDeleteFailedMessage = "Failed to merge the delete rows, error: ";
    public static final String lockingUnsupportedMessage = "Locking tables is not supported.";
    public static final String unlockingUnsupportedMessage = "Unlocking tables is not supported.";
    public static final String incorrectStatementTypeMessage = "Incorrect statement type.";
    /**
     * Both texts start with a closing quote, so the caller places an opening quote and the value
     * in front.
     */
    public static final String notValidBinaryMessage = "' is not a valid binary data.";
    public static final String notValidBlobMessage = "' is not a valid blob data.";
    public static final String unsupportedDataTypeMessage = "Does not support data type: ";
    /**
     * The escaped quotes put literal double quotes around {0}; {1} is the error.
     */
    public static final String lastResultSetFailedMessage = "Getting \"{0}\" LastResultSet failed. Error:{1}";
    public static final String noResultsMessage = "query does not return results";
    public static final String dataSourceInfoFailedMessage = "Failed to retrieve the driver's DataSourceInformation: ";
    public static final String allColumnsMissingMessage = "All columns can not be found in source.";
    /**
     * Each capability text names a transfer mode and the operations it needs, and none takes
     * arguments.
     */
    public static final String upsertCapabilityMessage = "The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.";
    public static final String insertCapabilityMessage = "The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.";
    public static final String tempTableInsertCapabilityMessage = "The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.";
    public static final String tempTableMergeCapabilityMessage = "The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.";
    public static final String getDeleteCapabilityMessage = "The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.";
    public static final String renameBackupCapabilityMessage = "The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.";
    public static final String rowsBackupCapabilityMessage = "The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.";
    /**
     * Generic texts for operations that are not provided.
     */
    public static final String notImplementedMessage = "Not implemented";
    /**
     * Ends with "ConnectionType:", and the connection type is appended.
     */
    public static final String userConnectionIdFailedMessage = "Retrieving the userConnectionId is failed. ConnectionType:";
    public static final String realDbContextFailedMessage = "Creating the RealDb data context is failed.";
    public static final String connectionStringEmptyMessage = "The connection string is null or empty.";
    public static final String providerNameNotFoundMessage = "The providerName is not found. Connection Type: ";
    public static final String providerNameFailedMessage = "Retrieving the ProviderName is failed. ConnectionType:";
    /**
     * Takes {0} as the error and {1} as the trace.
     */
    public static final String resultSetGetObjectFailedMessage = "RealDbQueryResultSet.getObjectInternal is failed.. Error: {0}, Trace: {1}";
    public static final String bulkCopyFailedMessage = "Creating the SQLServerBulkCopy is failed. Exception: ";
    /**
     * Carries no placeholders and refers to the OFFSET keyword.
     */
    public static final String sqlServer2005OffsetMessage = "The SQLServer 2005 and below does not support OFFSET keyword.";
    public static final String sqlServerEditionFailedMessage = "Unable to get SQLServer edition.";
    /**
     * {0} is the identity string and {1} is the error.
     */
    public static final String identityEncodeFailedMessage = "Unable to encode identity '{0}' string. Error: {1}";
    /**
     * Both texts state that an alter or drop column action must have exactly one column
     * definition.
     */
    public static final String alterColumnDefinitionMessage = "Alter column action must have one column definition.";
    public static final String dropColumnDefinitionMessage = "Drop column action must have one column definition.";
    /**
     * These texts name methods such as position, setBytes, truncate and setCharacterStream that
     * appear on the java.sql Blob and Clob interfaces.
     */
    public static final String getCursorNameUnsupportedMessage = "getCursorName() is not supported.";
    public static final String featureUnsupportedMessage = "Feature is not supported.";
    public static final String notSupportedYetMessage = "Not supported yet.";
    public static final String positionUnsupportedMessage = "position() is not supported.";
    public static final String setBytesUnsupportedMessage = "setBytes() is not supported.";
    public static final String setBinaryStreamUnsupportedMessage = "setBinaryStream() is not supported.";
    public static final String truncateUnsupportedMessage = "truncate() is not supported.";
    public static final String setStringUnsupportedMessage = "setString() is not supported.";
    public static final String setAsciiStreamUnsupportedMessage = "setAsciiStream() is not supported.";
    public static final String setCharacterStreamUnsupportedMessage = "setCharacterStream() is not supported.";
    /**
     * Both take {0} as error detail.
     */
    public static final String writeToServerFailedMessage = "Invoke WriteToServer is failed. {0}";
    public static final String pdbNameMissingMessage = "Cannot get pdbName";
    public static final String alterSessionContainerFailedMessage = "Alter session set container failed. {0}";
    /**
     * Has no placeholder and reports a parameter-count mismatch for a procedure call.
     */
    public static final String procedureParamCountMessage = "The number of parameters specified does not match the number of required parameters to execute this procedure.";
}
