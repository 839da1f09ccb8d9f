package CalvoRio;

import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The time-span slicings of one query, one per sliced table. A slicing belongs to the table the
 * planner set on it; tables are matched by alias, ignoring case.
 */
public class TimeSpanSet {
    private final List<TimeSpanSlicing> slices;

    /**
     * @param slices the slicings of the query's tables, or null for none
     */
    public TimeSpanSet(List<TimeSpanSlicing> slices) {
        this.slices = slices != null ? slices : new ArrayList<TimeSpanSlicing>();
    }

    public List<TimeSpanSlicing> getSlices() {
        return slices;
    }

    /**
     * The slicing of the table, or null when the table is not sliced.
     */
    public TimeSpanSlicing findTimeSpan(SqlTable table) {
        if (table == null) {
            return null;
        }
        for (TimeSpanSlicing slice : slices) {
            SqlTable sliced = slice.getTable();
            if (sliced == table || sliced != null && SqlColumnUtils.equalsIgnoreCaseNullSafe(sliced.getAlias(), table.getAlias())) {
                return slice;
            }
        }
        return null;
    }

    public boolean hasTimeSpan(SqlTable table) {
        return findTimeSpan(table) != null;
    }
}
