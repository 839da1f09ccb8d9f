/*
 * Produces a log message lazily; producing it may throw.
 */
package cdata.sql;

public interface ILogMessageSupplier {
  String get() throws Exception;
}
