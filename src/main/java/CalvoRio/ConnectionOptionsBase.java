package CalvoRio;

/**
 * Base of the connection options. The first commit gives it no members and no caller: its one
 * subclass, ConnectionOptions, adds nothing either.
 */
public class ConnectionOptionsBase {
}
