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

import java.sql.PreparedStatement;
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
     * (DuplicateRowUpdate). The temp-table modes insert the rows so into an empty copy of the table
     * (the access's createTempTable), which then takes the table's place (4) or is merged into it
     * (mergeTable). Upsert (2) runs the access's upsert statement for each row.
     */
    @Override
    public TransferResult transferResultSet(IResultSet resultSet, SqlTable table, TransferOptions options) throws Exception {
        if (this.mode != 0 && this.mode != 2 && this.mode != 3) {
            int requested = this.mode;
            SqlTable temp = this.access.createTempTable(table, SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName() + "_temp").build(), true, options);
            TransferResult result;
            this.mode = 3;
            try {
                result = transferResultSet(resultSet, temp, options);
                if (requested != 4) {
                    this.access.mergeTable(table, temp, options);
                }
            } catch (Exception e) {
                ColumnUtils.dropTable(this.access, temp);
                throw e;
            } finally {
                this.mode = requested;
            }
            ColumnUtils.dropTable(this.access, requested == 4 ? table : temp);
            if (requested == 4) {
                ColumnUtils.renameTable(this.access, temp, table);
            }
            return result;
        }
        ColumnInfo[] columns = this.access.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        Integer[] columnMap = this.access.createUpdateMapping(resultSet.getMetadata(), columns, options);
        if (this.mode == 2) {
            TransferResult result = new TransferResult();
            try (PreparedStatement statement = this.access.prepareUpsert(table, columns, columnMap)) {
                while (resultSet.next()) {
                    List<Object> values = new ArrayList<>();
                    for (Integer index : columnMap) {
                        if (index.intValue() != -1) {
                            values.add(resultSet.getValue(ColumnUtils.findColumn(resultSet.getMetadata(), columns[index.intValue()].getColumnName(), options.columnMatchMode)));
                        }
                    }
                    this.access.setUpsertParameters(statement, values.toArray());
                    result.affectedCount += statement.executeUpdate();
                }
            }
            return result;
        }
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
}
