package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one table, in order, found by position or by name. Names are matched ignoring
 * case and the first match wins. A column counts as selected when a SELECT * would return it, that
 * is when it is not hidden.
 */
public class ColumnLookup {

    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    public ColumnLookup() {
    }

    public ColumnLookup(ColumnInfo[] columns) {
        if (columns != null) {
            for (ColumnInfo column : columns) {
                this.add(column);
            }
        }
    }

    public void add(ColumnInfo column) {
        this.columns.add(column);
    }

    /**
     * The columns in order.
     */
    public List<ColumnInfo> getColumns() {
        return this.columns;
    }

    public int size() {
        return this.columns.size();
    }

    public int getCount() {
        return this.size();
    }

    public ColumnInfo getColumn(int index) {
        return this.columns.get(index);
    }

    public String getName(int index) {
        return this.getColumn(index).getColumnName();
    }

    public boolean isSelected(int index) {
        return !this.getColumn(index).getIsHidden();
    }

    /**
     * Returns null for a name no column has.
     */
    public ColumnInfo find(String name) {
        for (ColumnInfo column : this.columns) {
            if (StringUtil2.equalsIgnoreCase(column.getColumnName(), name)) {
                return column;
            }
        }
        return null;
    }

    public ColumnInfo getInfo(String name) {
        return this.find(name);
    }

    public ColumnInfo getColumnInfo(String name) {
        return this.find(name);
    }

    public boolean contains(String name) {
        return this.find(name) != null;
    }

    public ColumnInfo[] toArray() {
        return this.columns.toArray(new ColumnInfo[this.columns.size()]);
    }
}
