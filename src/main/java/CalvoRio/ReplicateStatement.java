package CalvoRio;

/**
 * REPLICATE: run by the data access, which copies the table or refuses.
 */
public class ReplicateStatement extends StatementBase {
}
