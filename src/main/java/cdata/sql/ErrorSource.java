/*
 * The part of the driver an ErrorRecord comes from.
 */
package cdata.sql;

public enum ErrorSource {
   CORE,
   SQL,
   STMT,
   METADATA,
   BULK,
   RSB
}
