package cdata.sql;

/**
 * Compares loosely typed values the way a formula context's conditions do.
 */
public interface IValueComparer {
}
