package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

/**
 * The rows of an UNPIVOT over a source: for each source row and each listed column, in order, a
 * row of the column's value and the column's name, left out when the value is NULL. Columns are
 * found in the source by name without case; a listed column the source lacks gives no rows. Each
 * value is a NodeRow. Example: over a row (jan 15, feb NULL) with the columns jan, feb, one row
 * (15, jan).
 */
public class UnpivotResultSet implements IResultSet {
    private final IResultSet rows;

    /**
     * Reads the whole source, then closes it.
     *
     * @param columns the names of the columns turned into rows
     * @param source the rows to unpivot
     * @param options the context the rows are read in
     */
    public UnpivotResultSet(List<String> columns, IResultSet source, QueryContext options) throws Exception {
        Vector<Object> result = new Vector<Object>();
        ColumnInfo[] meta = source.getMetadata();
        while (source.next()) {
            for (String name : columns) {
                for (int i = 0; i < meta.length; i++) {
                    if (NameUtils.equalsIgnoreCaseNullSafe(meta[i].getColumnName(), name)) {
                        Object value = source.getValue(i);
                        if (value != null) {
                            Vector<Object> row = new Vector<Object>();
                            row.add(new NodeRow(value, meta[i].getDataType()));
                            row.add(new NodeRow(name, Types.VARCHAR));
                            result.add(row);
                        }
                        break;
                    }
                }
            }
        }
        source.close();
        ColumnInfo[] info = {new ColumnInfo("value", Types.OTHER, 0), new ColumnInfo("name", Types.VARCHAR, 0)};
        this.rows = ResultSetFactory.create(info, result, 0);
    }

    @Override
    public boolean next() throws Exception {
        return rows.next();
    }

    @Override
    public boolean previous() throws Exception {
        return rows.previous();
    }

    @Override
    public boolean absolute(int row) throws Exception {
        return rows.absolute(row);
    }

    @Override
    public void close() throws Exception {
        rows.close();
    }

    @Override
    public ColumnInfo[] getMetadata() throws Exception {
        return rows.getMetadata();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return rows.getValue(column);
    }

    /**
     * The NodeRow as it is; the type is not applied.
     */
    @Override
    public Object getValue(int column, int targetType) throws Exception {
        return rows.getValue(column);
    }

    @Override
    public int getColumnCount() throws Exception {
        return rows.getColumnCount();
    }

    @Override
    public int getRowsAffected() throws Exception {
        return rows.getRowsAffected();
    }

    @Override
    public void addNextPageWatcher(INextPageWatcher watcher) {
        rows.addNextPageWatcher(watcher);
    }
}
