/*
 * A type that can be closed; close may throw any exception.
 */
package cdata.sql;

public interface ISupportClose {
   void close() throws Exception;
}
