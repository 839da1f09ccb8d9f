/*
 * The transfer handler of a real database: writes the rows of a result set into a table in the
 * mode AbstractRealDbAccess.transferResultSet chooses (0 incremental, 2 upsert, 3 insert, 4 temp
 * table insert, other temp table merge).
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.SqlTable;

public class BatchCallback implements SessionAccess {
    private final AbstractRealDbAccess access;
    private final ILogger logger;
    private int mode;

    public BatchCallback(AbstractRealDbAccess access, ILogger logger, int verbosity) {
        this.access = access;
        this.logger = logger;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Incremental (0) and insert (3) modes write the rows with one INSERT each, in batches of
     * options.batchSize when useBatch is set; the target's columns are matched to the source's by
     * name (createUpdateMapping). The temp-table and upsert modes have no writer here.
     */
    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        if (this.mode == 0 || this.mode == 3) {
            ColumnInfo[] columns = this.access.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            Integer[] columnMap = this.access.createUpdateMapping(resultSet.getMetadata(), columns, options);
            BulkCopyWriter writer = new InsertBulkCopyWriter(this.access, this.logger, options.batchSize);
            writer.setCallback(this);
            return writer.write(resultSet, table, columns, columnMap, options);
        }
        throw new NotSupportedException(Messages.format("Transferring rows is not supported in {0} data base.", this.access.getProviderName()));
    }
}
