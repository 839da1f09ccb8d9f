package cdata.sql;

/**
 * What a data access returns from prepareQuery. The accesses here prepare nothing themselves and
 * return null, or hand back what the next access in their chain returned.
 */
public class PreparedResult {
}
