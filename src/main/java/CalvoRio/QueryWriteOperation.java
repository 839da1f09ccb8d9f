package CalvoRio;

/**
 * An UPDATE: the data access runs it and reports the rows it changed.
 */
public class QueryWriteOperation extends StatementBase {
}
