/*
 * Moves a table aside into a backup table and later puts it back, each move bracketed by
 * ColumnUtils begin and end calls as one operation. backup drops any old backup and renames the
 * table to the backup name; restore drops the live table and renames the backup back. Each records
 * its outcome in the inherited state field, calls failOperation on any error before rethrowing,
 * and always returns the connection to its original auto-commit mode.
 */
package CalvoRio;

import cdata.sql.ILogger;
import cdata.sql.SqlTable;

/**
 * The backup and restore process
 */
class TableBackupRestorer extends BaseTableOperation {
    private boolean logEnabled;

    public TableBackupRestorer(AbstractRealDbAccess connection, boolean logEnabled, ILogger logger) {
        super(connection, logEnabled, logger);
        this.logEnabled = logEnabled;
    }

    @Override
    public void backup(SqlTable table, TransferOptions flags) throws Exception {
        // Returns without touching the database when this step is disabled in the inherited
        // settings.
        if (!isStepEnabled(1)) return;
        SqlTable backupTable = getBackupTable(table);

        // Saved before beginOperation so the finally block can put back the caller's auto-commit
        // mode whatever happens.
        boolean connAutoCommit = connection.getAutoCommit();
        try {
            ColumnUtils.beginOperation(connection,true, logEnabled, logger);

            // A leftover backup table would take the rename's target name, so it is dropped first;
            // a failed drop, as when no backup exists yet, is only logged and the rename still
            // runs.
            try { ColumnUtils.dropTable(connection, backupTable); }
            catch (Exception exc) {
                if (logger != null) logger.log(5, LogModules.TABLE_MANAGEMENT.withConnId(connection.getUserConnectionId()),
                        () -> StringUtils.formatMessage("Unable to drop the table '{0}' for backup. Error: {1}", true,
                                new Object[]{table.getFullName(), StringUtils.describe(exc)}));
            }

            try {
                ColumnUtils.renameTable(connection, table, backupTable);
                state = 2;
            }
            catch (Exception exc) {
                if (logger != null) logger.log(2, LogModules.TABLE_MANAGEMENT.withConnId(connection.getUserConnectionId()).withCode("[Insert Temporary Table Mode]"),
                        () -> StringUtils.formatMessage("Unable to rename the table '{0}' for backup. Error: {1}", true,
                        new Object[]{table.getFullName(), StringUtils.describe(exc)}));
                // A failed rename is rethrown so the outer handler calls failOperation before the
                // caller sees the error.
                throw exc;
            }
            ColumnUtils.endOperation(connection,true, logEnabled, logger);
        }
        catch (Exception exc) {
            ColumnUtils.failOperation(connection,true, logEnabled, logger, exc);
            throw exc;
        }
        finally {
            ColumnUtils.restoreAutoCommit(connection, connAutoCommit);
        }
    }

    @Override
    public void restore(SqlTable table) throws Exception {
        if (!isStepEnabled(2)) return;
        SqlTable backupTable;

        boolean connAutoCommit = connection.getAutoCommit();
        try {
            ColumnUtils.beginOperation(connection,true, logEnabled, logger);
            // Unlike in backup, a failed drop here is rethrown, since the rename below needs the
            // table's name to be free.
            try { ColumnUtils.dropTable(connection, table); }
            catch (Exception exc) {
                if (logger != null) logger.log(5, LogModules.TABLE_MANAGEMENT.withConnId(connection.getUserConnectionId()),
                        () -> StringUtils.formatMessage("Unable to drop the table '{0}' for restoration. Error: {1}", true,
                        new Object[]{table.getFullName(), StringUtils.describe(exc)}));
                throw exc;
            }
            backupTable = getBackupTable(table);
            try {
                ColumnUtils.renameTable(connection, backupTable, table);
                state = 1;
            }
            catch (Exception exc) {
                if (logger != null) logger.log(2, LogModules.TABLE_MANAGEMENT.withConnId(connection.getUserConnectionId()),
                        () -> StringUtils.formatMessage("Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", true,
                        new Object[]{table.getFullName(), StringUtils.describe(exc)}));
                throw exc;
            }


            ColumnUtils.endOperation(connection,true, logEnabled, logger);
        }
        catch (Exception exc) {
            ColumnUtils.failOperation(connection,true, logEnabled, logger, exc);
            throw exc;
        }
        finally {
            ColumnUtils.restoreAutoCommit(connection, connAutoCommit);
        }
    }

}
