package CalvoRio;

/**
 * The state one session keeps while it is open; a new session starts with an empty one.
 */
public class SessionContext {
}
