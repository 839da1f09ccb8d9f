/*
 * Pairs a JDBC Connection with its auto-commit and active flags; active always starts true, and
 * the one-argument constructor sets autoCommit to true.
 */
package CalvoRio;

import java.sql.Connection;

public class ConnectionState2 {
    public Connection connection;
    public boolean autoCommit;
    public boolean active;

    public ConnectionState2(Connection connection) {
        this(connection, true);
    }

    public ConnectionState2(Connection connection, boolean autoCommit) {
        this.autoCommit = true;
        this.active = true;
        this.connection = connection;
        this.autoCommit = autoCommit;
    }
}
