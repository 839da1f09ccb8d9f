package CalvoRio;

/**
 * A statement on a #TEMP table, or one nested in another statement: run by the data access that holds the table,
 * the provider's local schema (StatementExecutor).
 */
public class TempTableStatement extends StatementExecutor {
}
