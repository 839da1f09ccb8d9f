package CalvoRio;

/**
 * GETDELETED FROM a table: the data access lists the rows deleted at the source.
 */
public class GetDeletedStatement extends StatementBase {
}
