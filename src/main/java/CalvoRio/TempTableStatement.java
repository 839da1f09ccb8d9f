package CalvoRio;

/**
 * A statement on a #TEMP table, or one nested in another statement: run by the data access that holds the table.
 */
public class TempTableStatement extends StatementBase {
}
