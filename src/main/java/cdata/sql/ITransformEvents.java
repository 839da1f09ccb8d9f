package cdata.sql;

/**
 * Callbacks a real-database access may offer around a result-set transfer.
 */
public interface ITransformEvents {
}
