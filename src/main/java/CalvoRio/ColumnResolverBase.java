package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

/**
 * Gives the metadata of a column a statement uses, read in the given table.
 */
public abstract class ColumnResolverBase implements MetadataLookup {
    /**
     * The column's metadata, or null when it cannot be resolved.
     */
    public abstract ColumnInfo getColumnInfo(SqlTable table, SqlColumn column) throws Exception;

    @Override
    public ColumnInfo findColumn(SqlTable table, SqlColumn column) throws Exception {
        return getColumnInfo(table, column);
    }
}
