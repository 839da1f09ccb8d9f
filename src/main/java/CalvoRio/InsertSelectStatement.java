package CalvoRio;

/**
 * An INSERT whose rows come from a SELECT: the data access runs it and reports the rows inserted.
 */
public class InsertSelectStatement extends StatementBase {
}
