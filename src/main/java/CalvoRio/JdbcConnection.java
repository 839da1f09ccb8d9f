package CalvoRio;

import java.sql.Connection;

/**
 * The driver's JDBC connection, the one its result sets belong to.
 */
public interface JdbcConnection extends Connection {
}
