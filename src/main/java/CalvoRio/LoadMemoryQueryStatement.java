package CalvoRio;

/**
 * Loading a table into memory: run by the data access.
 */
public class LoadMemoryQueryStatement extends StatementBase {
}
