package CalvoRio;

/**
 * An execution tip an evaluation leaves on a criteria whose right side is an expression list the
 * engine resolves itself, for example an IN list filled from a subquery. A planner that meets it
 * may still push LIMIT and OFFSET, because the list is turned into plain values before the query
 * goes to the source.
 */
public class ListCriteriaTip {
}
