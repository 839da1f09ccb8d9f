package cdata.sql;

/**
 * Marks an element of the SQL object model that an ISqlElementComparable can compare.
 */
public interface ISqlElement {
}
