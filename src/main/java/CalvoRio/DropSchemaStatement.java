package CalvoRio;

/**
 * DROP SCHEMA: run by the data access.
 */
public class DropSchemaStatement extends StatementBase {
}
