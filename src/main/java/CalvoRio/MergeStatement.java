package CalvoRio;

/**
 * A MERGE: the data access runs it and reports the rows it changed.
 */
public class MergeStatement extends StatementBase {
}
