package cdata.sql;

/**
 * The kind of a literal value.
 */
public enum SqlValueType {
   NULL,
   STRING,
   NUMBER,
   BOOLEAN,
   DATETIME,
   UNKNOWN
}
