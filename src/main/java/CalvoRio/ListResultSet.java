/*
 * Exposes an in-memory list of ResultRow objects as a forward-only ResultReader. The map from
 * column name to index is taken from the first row at construction and used for every row. next()
 * advances a cursor, and getString and hasValue read from the row it points at.
 */
package CalvoRio;

import cdata.sql.ErrorSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the rows of a list of result rows.
 */
public final class ListResultSet<T extends List<ResultRow>> extends ResultReader {
    private T rows;

    private HashMap columnIndexes;
    private int rowIndex = -1;
    private ResultRow currentRow;
    private int rowCount;
    private String[] colNames;

    /**
     * @param rows the rows to read
     */
    public ListResultSet(T rows) throws Exception
    {
        this.rows = rows;
        if (this.rows != null && this.rows.size() > 0) {
            this.rowCount = this.rows.size();
            // Column names come from row 0 only, so all rows must share its layout; a null or
            // empty list leaves the map null, and getColumnIndex then always returns -1.
            this.columnIndexes = getRow(0).getColumnIndexes();
        } else {
            this.rowCount = 0;
            this.columnIndexes = null;
        }
        this.colNames = buildColumnNames(columnIndexes);

    }

    @Override
    public int indexOfColumn(String columnName) {
        if (columnIndexes == null) return -1;
        if (columnIndexes.containsKey(columnName)) return (Integer)columnIndexes.get(columnName);
        // An exact match is tried first, then the lower-cased name, so "Name" finds an entry
        // stored as "name", but an upper-case key is found only by its exact spelling.
        String lowercase = columnName.toLowerCase();
        if (columnIndexes.containsKey(lowercase)) return (Integer)columnIndexes.get(lowercase);
        return -1;
    }

    @Override
    public boolean next() {
        // The cursor starts at -1, so the first call moves to row 0; once past rowCount, every
        // later call returns false.
        rowIndex++;
        if (rowIndex < rowCount) {
            currentRow = getRow(rowIndex);
            return true;
        }
        return false;
    }

    @Override
    public String[] getColumnNames() {
        return colNames;
    }

    @Override
    public String[] getKeyColumns() {
        return null;
    }

    @Override
    public int getRowCount() throws EvaluationException {
        return rowCount;
    }

    @Override
    public boolean hasValue(int index) throws EvaluationException {
        if (currentRow != null && currentRow.getValue(index) == null) return false;
        return true;
    }

    @Override
    public String getString(int column) throws EvaluationException {
        if (currentRow != null) {
            String value = currentRow.getValue(column);
            // The NullMarkers.NULL_VALUE marker string is reported as SQL null.
            if (NullMarkers.NULL_VALUE.equals(value))
                return null;
            return value;
        }
        return null;
    }

    @Override
    public int readBytes(int column, byte[] buffer, int offset, int length) throws EvaluationException {
        throw ErrorFactory.create(ErrorSource.CORE, "Not Implemented.");
    }

    private ResultRow getRow(int index) {
        return rows.get(index);
    }

    @Override
    public void close() throws EvaluationException {
        this.rows = null;
    }

    /**
     * Builds the column names array from the keys of the column index map.
     *
     * @param hash the column names/index pairs
     * @return the columnNames array
     */
    private String[] buildColumnNames(HashMap hash) {
        // Each name is placed at the position given by its column index value.
        if (hash != null) {
            Iterator iter = hash.keySet().iterator();
            String[] columnNames = new String[hash.keySet().size()];
            int i = 0;
            while (iter.hasNext()) {
                String name = (String) iter.next();
                columnNames[(Integer) hash.get(name)] = name;
                i++;
            }
            return columnNames;
        } else {
            return new String[0];
        }
    }

}
