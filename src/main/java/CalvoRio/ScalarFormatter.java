package CalvoRio;

/**
 * The Formatter contract under another name.
 */
public interface ScalarFormatter extends Formatter {
}
