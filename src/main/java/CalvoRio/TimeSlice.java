package CalvoRio;

/**
 * One bound of a time slice: a column compared with a constant at the start (&gt;, &gt;=) or the
 * end (&lt;, &lt;=) of a time span. A TimeSpanSlicing links the start and end bounds it registers
 * into pairs.
 */
public interface TimeSlice {

    /**
     * The column the bound compares.
     */
    ColumnRef getColumn();

    void setStartSlice(TimeSlice slice);

    void setEndSlice(TimeSlice slice);
}
