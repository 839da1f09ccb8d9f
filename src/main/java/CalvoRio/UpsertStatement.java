package CalvoRio;

/**
 * An UPSERT: the data access inserts or updates the row and reports the count.
 */
public class UpsertStatement extends StatementBase {
}
