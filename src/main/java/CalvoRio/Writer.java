package CalvoRio;

/**
 * The root of the value writers; ValueWriter adds the named setters.
 */
public interface Writer {
}
