package CalvoRio;

/**
 * CREATE SCHEMA: run by the data access.
 */
public class CreateSchemaStatement extends StatementBase {
}
