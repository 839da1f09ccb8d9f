package CalvoRio;

import java.sql.Connection;

/**
 * What a ConnectionInterceptor hands back to the data access: the native connection to use (null to
 * let the data access open one), whether the data access closes it, and whether it is new.
 */
public class ConnectionHolder {
   public Connection connection;
   public boolean ownsConnection = true;
   public boolean isNewConnection = true;

   public ConnectionHolder(Connection connection) {
      this.connection = connection;
   }
}
