package CalvoRio;

/**
 * USE of a catalog: run by the data access.
 */
public class UseStatement extends StatementBase {
}
