package CalvoRio;

/**
 * A SELECT from the DUAL pseudo table (IncludeDualTable): the data access evaluates its columns.
 */
public class DualTableStatement extends StatementBase {
}
