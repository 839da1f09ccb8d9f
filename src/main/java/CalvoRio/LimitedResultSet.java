package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

/**
 * Applies a query's LIMIT to a result the source returned whole: at most limit rows are read, and
 * the source is not moved past the last of them. Everything else is the source's.
 */
public class LimitedResultSet implements IResultSet {

    protected final IResultSet source;
    protected final int limit;
    /**
     * The index of the current row, -1 before the first; limit once the limit stopped the cursor,
     * which then stays on row limit - 1 of the source.
     */
    protected int position = -1;
    /**
     * Set when the source ran out, so position is one past its last row only once.
     */
    protected boolean ended;

    public LimitedResultSet(IResultSet source, int limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public boolean next() throws Exception {
        if (this.position + 1 >= this.limit) {
            this.position = this.limit;
            return false;
        }
        if (this.source.next()) {
            this.position++;
            return true;
        }
        if (!this.ended) {
            this.position++;
            this.ended = true;
        }
        return false;
    }

    @Override
    public boolean previous() throws Exception {
        if (this.position >= this.limit) {
            this.position = this.limit - 1;
            return this.position >= 0;
        }
        if (this.position >= 0) {
            this.position--;
        }
        this.ended = false;
        return this.source.previous();
    }

    @Override
    public boolean absolute(int row) throws Exception {
        this.ended = false;
        if (row >= this.limit) {
            this.position = this.limit;
            this.source.absolute(this.limit - 1);
            return false;
        }
        this.position = row;
        return this.source.absolute(row);
    }

    @Override
    public void close() throws Exception {
        this.source.close();
    }

    @Override
    public ColumnInfo[] getMetadata() throws Exception {
        return this.source.getMetadata();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return this.source.getValue(column);
    }

    @Override
    public Object getValue(int column, int targetType) throws Exception {
        return this.source.getValue(column, targetType);
    }

    @Override
    public int getColumnCount() throws Exception {
        return this.source.getColumnCount();
    }

    @Override
    public int getRowsAffected() throws Exception {
        return this.source.getRowsAffected();
    }

    @Override
    public void addNextPageWatcher(INextPageWatcher watcher) {
        this.source.addNextPageWatcher(watcher);
    }
}
