package CalvoRio;

/**
 * Another name of StatementBase (DefaultStatement extends it): the statement that runs its parsed
 * statement on the connection's data access.
 */
public abstract class BaseStatement extends StatementBase {
}
