package CalvoRio;

/**
 * The Formatter contract under another name.
 */
public interface IFormatter extends Formatter {
}
