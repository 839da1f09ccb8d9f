package CalvoRio;

/**
 * Tells the driver's own system tables (sys_tables, sys_tablecolumns, sys_datatypes, ...) from
 * the source's tables: their names start with sys_, in any case and under any catalog or schema.
 */
public class SystemCatalog {

    public static boolean isSystemTable(String catalog, String schema, String table) {
        return table != null && table.regionMatches(true, 0, "sys_", 0, 4);
    }
}
