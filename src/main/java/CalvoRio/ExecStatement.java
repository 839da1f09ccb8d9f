package CalvoRio;

/**
 * EXEC of a stored procedure: the data access runs the call and returns its result.
 */
public class ExecStatement extends StatementBase {
}
