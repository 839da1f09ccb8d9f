package CalvoRio;

/**
 * A query on a table held in memory: run by the data access.
 */
public class MemoryQueryStatement extends StatementBase {
}
