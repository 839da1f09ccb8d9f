/*
 * Wraps a live result so that rows, values, navigation, closing and page watchers all pass
 * straight through to it, while getMetadata rebuilds every column under the bound table's name and
 * alias. The declared columns rename the live columns by position, and the fused array is built
 * only once.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

/**
 * A live result read under a bound table: rows come from the live result, and its columns take
 * the bound table's name and alias and, by position, the names the binding declares.
 */
public class FusedResultSet implements IResultSet {
    private final IResultSet live;
    private final String tableName;
    private final String tableAlias;
    private final ColumnInfo[] declared;
    private ColumnInfo[] metadata;

    public FusedResultSet(IResultSet live, String tableName, String tableAlias, ColumnInfo[] declared) {
        this.live = live;
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        this.declared = declared;
    }

    /**
     * A live column beyond the declared ones keeps its own name.
     */
    @Override
    public ColumnInfo[] getMetadata() throws Exception {
        // The fused array is built on the first call and cached, so every later call returns that
        // same array.
        if (this.metadata == null) {
            ColumnInfo[] columns = this.live.getMetadata();
            ColumnInfo[] fused = new ColumnInfo[columns.length];
            for (int i = 0; i < columns.length; i++) {
                ColumnInfo column = columns[i];
                // With two declared columns and three live ones, positions 0 and 1 take the
                // declared names, and position 2 keeps the live name and alias.
                if (i < this.declared.length) {
                    String name = this.declared[i].getColumnName();
                    // The declared name is given as both the name and the alias, so the live
                    // column's alias is not used here.
                    fused[i] = new ColumnInfo(i, this.tableName, this.tableAlias, name, name, column);
                } else {
                    fused[i] = new ColumnInfo(i, this.tableName, this.tableAlias, column.getColumnName(), column.getColumnAlias(), column);
                }
            }
            this.metadata = fused;
        }
        return this.metadata;
    }

    @Override
    public boolean next() throws Exception {
        return this.live.next();
    }

    @Override
    public boolean previous() throws Exception {
        return this.live.previous();
    }

    @Override
    public boolean absolute(int row) throws Exception {
        return this.live.absolute(row);
    }

    @Override
    public void close() throws Exception {
        this.live.close();
    }

    @Override
    public Object getValue(int column) throws Exception {
        // The index passes through unchanged, so fused column i reads live column i; this matches
        // the metadata, which has one entry per live column.
        return this.live.getValue(column);
    }

    @Override
    public Object getValue(int column, int targetType) throws Exception {
        return this.live.getValue(column, targetType);
    }

    @Override
    public int getColumnCount() throws Exception {
        // The count equals the fused metadata length, because getMetadata builds one entry for
        // each live column.
        return this.live.getColumnCount();
    }

    @Override
    public int getRowsAffected() throws Exception {
        return this.live.getRowsAffected();
    }

    @Override
    public void addNextPageWatcher(INextPageWatcher watcher) {
        this.live.addNextPageWatcher(watcher);
    }
}
