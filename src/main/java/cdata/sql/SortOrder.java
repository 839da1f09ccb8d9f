/*
 * Direction in which an ordered item sorts: ascending or descending.
 */
package cdata.sql;

public enum SortOrder {
   Asc,
   Desc
}
