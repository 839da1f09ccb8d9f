package CalvoRio;

/**
 * The slicing a composite statement asks for: how its select list is split into pages that run
 * as separate queries. TableSliceOptions names the columns of each page on one table.
 */
public interface SliceOptions {
}
