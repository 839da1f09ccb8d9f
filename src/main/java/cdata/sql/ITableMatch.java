package cdata.sql;

/**
 * Picks the tables SqlUtilities.getTables lists.
 */
public interface ITableMatch {
   boolean matches(SqlTable table);
}
