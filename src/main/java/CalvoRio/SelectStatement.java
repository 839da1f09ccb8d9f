package CalvoRio;

/**
 * A SELECT: the data access runs the query and its rows are the result.
 */
public class SelectStatement extends StatementBase {
}
