package CalvoRio;

/**
 * CHECKCACHE: the data access compares the cached copy with the source.
 */
public class CheckCacheStatement extends StatementBase {
}
