package CalvoRio;

import java.util.Comparator;

/**
 * A column accessor that is a bound of a time slice: besides reading its column for a key plan,
 * it knows the start and end bounds of the span it belongs to, as the table's TimeSpanSlicing
 * links them.
 */
public class SlicedColumnAccessor extends ColumnAccessor implements TimeSlice {
    private TimeSlice startSlice;
    private TimeSlice endSlice;

    public SlicedColumnAccessor(ColumnRef ref, Comparator<String> names) {
        super(ref, names);
    }

    public TimeSlice getStartSlice() {
        return startSlice;
    }

    @Override
    public void setStartSlice(TimeSlice slice) {
        this.startSlice = slice;
    }

    public TimeSlice getEndSlice() {
        return endSlice;
    }

    @Override
    public void setEndSlice(TimeSlice slice) {
        this.endSlice = slice;
    }
}
