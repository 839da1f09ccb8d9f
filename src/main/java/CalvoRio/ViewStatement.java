package CalvoRio;

/**
 * CREATE VIEW, ALTER VIEW or DROP LOCAL VIEW: run by the data access.
 */
public class ViewStatement extends StatementBase {
}
