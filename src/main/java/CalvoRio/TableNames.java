package CalvoRio;

/**
 * Static tests on table names that the statement layer routes to a statement kind of their own:
 * the DUAL table and the driver's own sys_ tables.
 */
public class TableNames {
  /**
   * The pseudo table a SELECT without a real table reads from (SELECT 1 FROM DUAL).
   */
  public static final String DUAL_TABLE = "DUAL";
  /**
   * The prefix of the tables the driver answers itself (sys_tables, sys_datatypes, ...).
   */
  public static final String SYSTEM_TABLE_PREFIX = "sys_";

  private TableNames() {
  }

  /**
   * The DUAL table, ignoring case, in whatever catalog or schema.
   */
  public static boolean isDualTable(String catalog, String schema, String table) {
    return DUAL_TABLE.equalsIgnoreCase(table);
  }

  /**
   * A sys_ table, ignoring case: a query on it is written in the driver's own SQL rather than the
   * source's dialect.
   */
  public static boolean isQueryTable(String catalog, String schema, String table) {
    return table != null && table.regionMatches(true, 0, SYSTEM_TABLE_PREFIX, 0, SYSTEM_TABLE_PREFIX.length());
  }
}
