package CalvoRio;

/**
 * The Formatter contract under another name.
 */
public interface AggregateFunction extends Formatter {
}
