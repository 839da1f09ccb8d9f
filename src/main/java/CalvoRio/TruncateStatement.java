package CalvoRio;

/**
 * TRUNCATE TABLE: the data access empties the table.
 */
public class TruncateStatement extends StatementBase {
}
