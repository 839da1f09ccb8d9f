package CalvoRio;

import cdata.sql.ILogger;
import cdata.sql.SqlTable;

/**
 * Base of the backup managers: keeps a table's rows safe during a transfer and puts them back on
 * failure. state tells which step ran last: 1 the live table is in place (nothing backed up), 2 a
 * backup has been taken and not yet restored.
 */
abstract class BaseTableOperation {
    protected AbstractRealDbAccess connection;
    protected ILogger logger;
    protected int state = 1;

    protected BaseTableOperation(AbstractRealDbAccess connection, boolean logEnabled, ILogger logger) {
        this.connection = connection;
        this.logger = logEnabled ? logger : null;
    }

    public abstract void backup(SqlTable table, TransferOptions flags) throws Exception;

    public abstract void restore(SqlTable table) throws Exception;

    /**
     * Step 1 (backup) runs while no backup is held; step 2 (restore) only after a backup, so a
     * restore never drops a live table that has no backup to take its place.
     */
    protected boolean isStepEnabled(int step) {
        return step == 1 ? state != 2 : step == 2 && state == 2;
    }

    /**
     * The backup of a table: the same catalog and schema, the name with "_backup" appended.
     */
    protected SqlTable getBackupTable(SqlTable table) {
        return SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName() + "_backup").build();
    }
}
