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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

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
     * name (createUpdateMapping); rows that repeat a written key update that key's row
     * (DuplicateRowUpdate). The temp-table and upsert modes have no writer here.
     */
    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        if (this.mode == 0 || this.mode == 3) {
            ColumnInfo[] columns = this.access.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            Integer[] columnMap = this.access.createUpdateMapping(resultSet.getMetadata(), columns, options);
            BulkCopyWriter writer = new InsertBulkCopyWriter(this.access, this.logger, options.batchSize);
            writer.setCallback(this);
            TransferResult result = writer.write(resultSet, table, columns, columnMap, options);
            // The rows skipped as repeats of a key already written (skipDuplicates) are applied
            // last, as updates by key, so each key ends with the values of its last row.
            Vector<List<Object>> duplicates = new Vector<>();
            for (Object values : writer.getKeyRows().values()) {
                if (values != null) {
                    duplicates.add(Arrays.asList((Object[]) values));
                }
            }
            if (!duplicates.isEmpty()) {
                List<ColumnInfo> mapped = new ArrayList<>();
                for (Integer index : columnMap) {
                    if (index.intValue() != -1) {
                        mapped.add(columns[index.intValue()]);
                    }
                }
                IResultSet rows = ResultSetFactory.create(mapped.toArray(new ColumnInfo[0]), duplicates, 0);
                result.add(new DuplicateRowUpdate(this.access, this.logger, options.batchSize).write(rows, table, columns, columnMap, options));
            }
            return result;
        }
        throw new NotSupportedException(Messages.format("Transferring rows is not supported in {0} data base.", this.access.getProviderName()));
    }
}
