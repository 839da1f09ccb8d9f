package CalvoRio;

/**
 * ALTER TABLE: run by the data access.
 */
public class AlterTableStatement extends StatementBase {
}
