package cdata.sql;

/**
 * Compares an element of the SQL object model; 0 means the element matches.
 */
public interface ISqlElementComparable {
   int compareTo(ISqlElement element);
}
