package CalvoRio;

/**
 * The options a session is opened with.
 */
public class SessionOptions {
}
