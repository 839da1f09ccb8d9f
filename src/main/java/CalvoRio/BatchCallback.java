/*
 * The transfer handler of a real database: writes the rows of a result set into a table in the
 * mode AbstractRealDbAccess.transferResultSet chooses (0 incremental, 2 upsert, 3 insert, 4 temp
 * table insert, other temp table merge).
 */
package CalvoRio;

import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.SqlTable;

public class BatchCallback implements SessionAccess {
    private final AbstractRealDbAccess access;
    private int mode;

    public BatchCallback(AbstractRealDbAccess access, ILogger logger, int verbosity) {
        this.access = access;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The bulk-copy writers that carry out each mode are not part of the build yet.
     */
    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        throw new NotSupportedException(Messages.format("Transferring rows is not supported in {0} data base.", this.access.getProviderName()));
    }
}
