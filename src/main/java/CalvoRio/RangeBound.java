package CalvoRio;

/**
 * A bound of a time range, as the binder reads the start and end of a time slice: a value with
 * its kind, 0 for a date and time, 1 for a date, 2 for a time of day. DateTimeValue is one.
 */
public interface RangeBound {
    int getKind();
}
