package CalvoRio;

/**
 * Tells the driver's own system tables (sys_tables, sys_tablecolumns, sys_options, ...) from the
 * source's tables: their names start with "sys_", in any case.
 */
public class SystemCatalog {
    private static final String PREFIX = "sys_";

    private SystemCatalog() {
    }

    /**
     * Catalog and schema do not decide it.
     */
    public static boolean isSystemTable(String catalog, String schema, String table) {
        return table != null && table.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }
}
