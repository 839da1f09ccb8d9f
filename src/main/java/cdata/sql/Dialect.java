package cdata.sql;

/**
 * The SQL dialect statements are read and written in; a subclass adapts them to one database.
 */
public class Dialect {
}
