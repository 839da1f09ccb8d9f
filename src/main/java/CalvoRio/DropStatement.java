package CalvoRio;

/**
 * DROP of a table or other object: run by the data access.
 */
public class DropStatement extends StatementBase {
}
