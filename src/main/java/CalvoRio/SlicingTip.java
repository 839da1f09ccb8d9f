package CalvoRio;

/**
 * An execution tip saying that the source runs a query slice by slice: a criteria (or table) it
 * marks is applied by the source to each slice, so the engine need not filter by it. Every
 * {@link Slicing} is such a tip.
 */
public interface SlicingTip {
}
