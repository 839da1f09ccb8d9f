package CalvoRio;

/**
 * The Formatter contract under another name.
 */
public interface FunctionSpec extends Formatter {
}
