package CalvoRio;

/**
 * KILL of a running query: run by the data access.
 */
public class KillStatement extends StatementBase {
}
