package CalvoRio;

/**
 * CREATE TABLE: run by the data access.
 */
public class CreateTableStatement extends StatementBase {
}
