/*
 * Tells a PIVOT clause apart from an UNPIVOT clause in a statement.
 */
package cdata.sql;

public enum PIVOTType {
   PIVOT,
   UNPIVOT
}
