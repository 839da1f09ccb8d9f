package CalvoRio;

/**
 * SELECT ... FROM LAST: the data access answers it with the identity of its last insert.
 */
public class FromLastSelectStatement extends StatementBase {
}
