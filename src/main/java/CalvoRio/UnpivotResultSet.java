package CalvoRio;

import cdata.sql.ColumnInfo;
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
public class UnpivotResultSet extends ResultSetFactory.RowsResultSet {
    private static final ColumnInfo[] COLUMNS = {new ColumnInfo("value", Types.OTHER, 0), new ColumnInfo("name", Types.VARCHAR, 0)};

    /**
     * Reads the whole source, then closes it.
     *
     * @param columns the names of the columns turned into rows
     * @param source the rows to unpivot
     * @param options the context the rows are read in
     */
    public UnpivotResultSet(List<String> columns, IResultSet source, QueryContext options) throws Exception {
        super(COLUMNS, unpivot(columns, source));
    }

    private static Vector<Object> unpivot(List<String> columns, IResultSet source) throws Exception {
        Vector<Object> result = new Vector<Object>();
        try {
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
        } finally {
            source.close();
        }
        return result;
    }

    /**
     * The NodeRow as it is; the type is not applied.
     */
    @Override
    public Object getValue(int column, int targetType) throws Exception {
        return getValue(column);
    }
}
