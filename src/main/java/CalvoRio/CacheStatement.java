package CalvoRio;

/**
 * CACHE (or any statement under AutoCache): run by the data access, which keeps or refuses the copy.
 */
public class CacheStatement extends StatementBase {
}
