package CalvoRio;

/**
 * A statement on a #CACHE table: run by the data access that holds the cached copy.
 */
public class CacheTableStatement extends StatementBase {
}
