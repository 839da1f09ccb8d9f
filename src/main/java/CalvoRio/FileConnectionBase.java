package CalvoRio;

/**
 * Base of a connection to files. The first commit gives it no members and no caller: its one
 * subclass, DefaultFileConnection, adds nothing either.
 */
public class FileConnectionBase {
}
