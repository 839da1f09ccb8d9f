package cdata.sql;

/**
 * A node of the SQL object model that can give a deep copy of itself.
 */
public interface ISqlCloneable {
   Object clone();
}
