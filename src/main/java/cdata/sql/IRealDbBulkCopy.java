package cdata.sql;

/**
 * A driver-side bulk loader that a real-database access may offer through createBulkCopy.
 */
public interface IRealDbBulkCopy {
}
