package CalvoRio;

/**
 * What a local session runs on.
 */
public interface SessionSource {
}
