package CalvoRio;

/**
 * The name the pushdown result set uses for the system-table test; the same thing as
 * SystemCatalog.
 */
public class SystemTables extends SystemCatalog {
}
